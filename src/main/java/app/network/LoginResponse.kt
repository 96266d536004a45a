package app.network

/** The account a chat login answered with, handed to GalaxyApplication.applyLogin. */
class LoginResponse(val userId: Int, val nick: String, val password: String)
