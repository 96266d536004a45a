/*
 * Interface for anything that supplies a Credential on request.
 */
package app.menu

interface CredentialProvider {

    fun getCredential(): Credential
}
