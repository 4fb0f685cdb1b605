package font

/**
 * Which font provider to ask, and for what.
 */
class FontRequest(
    val providerAuthority: String,
    val providerPackage: String,
    val query: String,
    val certificates: List<List<ByteArray>>
)
