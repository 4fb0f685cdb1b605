package emoji

import android.content.pm.PackageManager
import android.content.pm.Signature
import signature.LegacySignatureHelper

/**
 * Reads a package's signing certificates through the Android 9 API.
 */
class Api28SignatureHelper : LegacySignatureHelper() {
    @Throws(PackageManager.NameNotFoundException::class)
    override fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature> {
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo!!
        // One signer reports its rotation history, the newest certificate last; several report all signers.
        return if (info.hasMultipleSigners()) info.apkContentsSigners else info.signingCertificateHistory
    }
}
