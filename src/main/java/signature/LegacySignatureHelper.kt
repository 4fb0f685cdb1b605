package signature

import android.content.pm.PackageManager
import android.content.pm.Signature

/**
 * Reads a package's signatures the way Android before 9 reports them.
 */
open class LegacySignatureHelper {
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature> =
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!
}
