/*
 * Holds a reference to a ChatFragment and adds no behaviour of its own.
 */
package me.zennovex.galaxy.fragments;

final class OwnerRef {

    final ChatFragment parent;

    OwnerRef(ChatFragment parent) { this.parent = parent; }
}
