package credential.error

/** A credential request's error, told apart by its [type] string (e.g. SecurityError.TYPE). */
abstract class CredentialErrorType(val type: String)
