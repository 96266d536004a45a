package app.menu

/**
 * The credential provider used when the host has no signed-in user: it gives the empty credential.
 */
object NoSignedUser : CredentialProvider {
    /**
     * Always the same Credential.EMPTY, for every caller.
     */
    override fun getCredential(): Credential = Credential.EMPTY
}
