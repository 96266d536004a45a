/*
 * Fieldless Action subtype; its protected constructor keeps outside code from instantiating it
 * directly.
 */
package app.link

class EmptyItem protected constructor() : Action()
