/*
 * Exercises static helpers of c_2 under Robolectric: byte and hex conversions, cloning, discovery
 * of an emoji font provider installed through the shadow package manager, reading theme attributes
 * through a shadowed Theme, a progression step, a parameter lookup and an undispatched coroutine
 * start. Theme values reach the code only through ShadowEasingTheme's static field, which themed
 * sets just before each call. addFontProvider builds the package, provider and intent filter that
 * the font lookup has to find.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.TimeInterpolator;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;


import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.internal.o_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import emoji.EmojiFontResult;
import font.FontRequest;

@RunWith(RobolectricTestRunner.class)
public class c_2Test {

    /**
     * The one attribute id that ShadowEasingTheme answers; ATTR + 1 serves as an id it never
     * resolves.
     */
    private static final int ATTR = 0x7f010001;

    @Test
    public void byteAndHexHelpers() {
        byte[] bytes = {0x0a, (byte) 0xff};
        // Hex is expected in lowercase with two digits per byte, so 0x0a gives 0a and 0xff gives
        // ff rather than a signed -1.
        assertEquals("0aff", c_2.b(bytes));
        assertArrayEquals(bytes, c_2.l("0aff"));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 1}, c_2.e(bytes, new byte[]{1}));
        assertTrue(c_2.a(1, 0, 1, bytes, new byte[]{(byte) 0xff}));
        assertFalse(c_2.a(0, 0, 2, bytes, new byte[]{0x0a, 0}));
        // The boundary sits between 4 + 6 = 10, which passes against 10, and 4 + 7 = 11, which
        // throws; a negative start throws as well.
        c_2.c(10, 4, 6);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> c_2.c(10, 4, 7));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> c_2.c(10, -1, 1));
    }

    @Test
    public void cloneCopiesCloneablesOnly() throws Exception {
        ArrayList<String> list = new ArrayList<>(List.of("a"));
        Object copy = c_2.d(list);
        assertEquals(list, copy);
        // Differing identity hash codes require a new object, while assertEquals requires the same
        // contents.
        assertNotEquals(System.identityHashCode(list), System.identityHashCode(copy));
        assertNull(c_2.d(null));
        // null passes through as null; a plain Object, which does not implement Cloneable, must
        // throw CloneNotSupportedException.
        assertThrows(CloneNotSupportedException.class, () -> c_2.d(new Object()));
    }

    /**
     * Installs a package signed with the bytes 1, 2, 3, with a provider whose authority is the
     * package name plus .fonts, and registers that provider for the emoji font load action so that
     * a provider query for that action can find it.
     */
    private static void addFontProvider(String packageName, int flags) {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = packageName + ".fonts";
        provider.name = packageName + ".FontProvider";
        provider.packageName = packageName;
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = packageName;
        // flags is the only difference between the two calls below; FLAG_SYSTEM marks the package
        // as a system application.
        provider.applicationInfo.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = provider.applicationInfo;
        Signature signature = new Signature(new byte[]{1, 2, 3});
        info.signatures = new Signature[]{signature};
        info.signingInfo = new SigningInfo();
        // The signature is set both in the legacy signatures field and in SigningInfo through its
        // shadow, so either way of reading certificates sees the same bytes.
        shadowOf(info.signingInfo).setSignatures(new Signature[]{signature});
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(packageName, provider.name), new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
    }

    @Test
    public void emojiFontProviderMustBeASystemPackage() {
        Context context = RuntimeEnvironment.getApplication();
        addFontProvider("com.example.userfonts", 0);
        // The non-system provider is installed and matches the action, yet the result is expected
        // to be null.
        assertNull(c_2.f(context));

        addFontProvider("com.example.systemfonts", ApplicationInfo.FLAG_SYSTEM);
        // With both providers now installed, the request is expected to name only the system
        // package.
        EmojiFontResult result = c_2.f(context);
        FontRequest request = result.getLoader().getRequest();
        assertEquals("com.example.systemfonts.fonts", request.getProviderAuthority());
        assertEquals("com.example.systemfonts", request.getProviderPackage());
        assertEquals("emojicompat-emoji-font", request.getQuery());
        // The first entry of the first certificate set must be the raw signature bytes 1, 2, 3.
        assertArrayEquals(new byte[]{1, 2, 3}, request.getCertificates().get(0).get(0));
    }

    /** Theme attributes that no theme of this app defines: ATTR answers the value set here. */
    @Implements(Resources.Theme.class)
    public static class ShadowEasingTheme {
        /**
         * Static, so themed can set it before the Context is handed over; it persists between
         * calls, which is why every check calls themed again first.
         */
        static TypedValue value;

        @Implementation
        protected boolean resolveAttribute(int attr, TypedValue outValue, boolean resolveRefs) {
            // Any other attribute, or no value set, reports the attribute as undefined, which is
            // how ATTR + 1 is made to look absent.
            if (attr != ATTR || value == null) {
                return false;
            }
            // setTo copies type, string and data into the caller's TypedValue, the way a real
            // resolveAttribute fills it.
            outValue.setTo(value);
            return true;
        }
    }

    /**
     * Returns the plain application context; the value set here takes effect only through the
     * shadowed theme, so it must be stored before the code under test reads the theme.
     */
    private static Context themed(int type, String string, int data) {
        TypedValue value = new TypedValue();
        value.type = type;
        value.string = string;
        value.data = data;
        ShadowEasingTheme.value = value;
        return RuntimeEnvironment.getApplication();
    }

    @Config(shadows = ShadowEasingTheme.class)
    @Test
    public void easingAttributesBecomeInterpolators() {
        TimeInterpolator fallback = new LinearInterpolator();
        // cubic-bezier(0.4,0,0.2,1) must become a PathInterpolator that reaches 1 at input 1 and
        // is above 0.5 at input 0.5.
        TimeInterpolator bezier = c_2.s(themed(TypedValue.TYPE_STRING, "cubic-bezier(0.4,0,0.2,1)", 0), ATTR, fallback);
        assertTrue(bezier instanceof PathInterpolator);
        assertEquals(1f, bezier.getInterpolation(1f), 0.001f);
        assertTrue(bezier.getInterpolation(0.5f) > 0.5f);
        // The path curves from 0,0 to 0.5,0.8 and then draws a relative line of 0.5,0.2 to 1,1, so
        // input 0.5 is expected to map to 0.8.
        TimeInterpolator path = c_2.s(themed(TypedValue.TYPE_STRING, "path(M0,0 C0,0.8 0.5,0.8 0.5,0.8 l0.5,0.2)", 0), ATTR, fallback);
        assertEquals(0.8f, path.getInterpolation(0.5f), 0.01f);
        // For an attribute the theme does not define, the very same fallback instance must come
        // back.
        assertSame(fallback, c_2.s(themed(TypedValue.TYPE_STRING, "", 0), ATTR + 1, fallback));

        // An integer-typed value, a control x of 1.5 outside 0 to 1, and a cubic-bezier with three
        // numbers instead of four are each expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> c_2.s(themed(TypedValue.TYPE_INT_DEC, null, 3), ATTR, fallback));
        assertThrows(IllegalArgumentException.class,
                () -> c_2.s(themed(TypedValue.TYPE_STRING, "cubic-bezier(1.5,0,0.2,1)", 0), ATTR, fallback));
        assertThrows(IllegalArgumentException.class,
                () -> c_2.s(themed(TypedValue.TYPE_STRING, "cubic-bezier(0.4,0,1)", 0), ATTR, fallback));

        // An integer-typed value expects its data 3, while a string-typed value with the same data
        // and an undefined attribute both expect the default 9.
        assertEquals(3, c_2.r(themed(TypedValue.TYPE_INT_DEC, null, 3), ATTR, 9));
        assertEquals(9, c_2.r(themed(TypedValue.TYPE_STRING, "3", 3), ATTR, 9));
        assertEquals(9, c_2.r(themed(TypedValue.TYPE_INT_DEC, null, 3), ATTR + 1, 9));

        Context context = RuntimeEnvironment.getApplication();
        // Both attributes differ from ATTR, so the shadow reports them as undefined; only the
        // first is still expected to give something other than -1.
        assertNotEquals(-1, c_2.u(context, android.R.attr.activityOpenEnterAnimation));
        assertEquals(-1, c_2.u(context, android.R.attr.textColor));
    }

    @Test
    public void progressionStepStopsAtTheLastReachedValue() {
        // From 0 to 10 in steps of 3 the reached values are 0, 3, 6 and 9, so 9 is expected; from
        // -5 to -1 they are -5 and -2; from 10 down to 0 by -3 they are 10, 7, 4 and 1.
        assertEquals(9, c_2.i(0, 10, 3));
        assertEquals(-2, c_2.i(-5, -1, 3));
        assertEquals(1, c_2.i(10, 0, -3));
        // A start of 5 above an end of 4 with a positive step expects 4, the end itself; a step of
        // 0 is rejected.
        assertEquals(4, c_2.i(5, 4, 3));
        assertThrows(IllegalArgumentException.class, () -> c_2.i(0, 10, 0));
    }

    @Test
    public void staleCheckReadsTheParameterWithDefaultTrue() {
        // The first lambda returns the default only for the stale-check name, so true means the
        // default passed was true; the second answers false for that name whatever the default.
        assertTrue(c_2.n((name, defaultValue) -> name.equals("http.connection.stalecheck") ? defaultValue : false));
        assertFalse(c_2.n((name, defaultValue) -> !name.equals("http.connection.stalecheck")));
    }

    @Test
    public void undispatchedStartCompletesOnceOrRethrows() {
        o_2<Object> done = new o_2<>();
        // The block's plain result comes straight back, and a second M on the same completion is
        // then expected to fail, so the first result already completed it.
        assertEquals("result", c_2.t(done, new o_2<>(), (receiver, completion) -> "result"));
        assertThrows(IllegalStateException.class, () -> done.M("again"));

        IllegalStateException failure = new IllegalStateException("boom");
        // The block's exception must surface as the same instance, not wrapped.
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> c_2.t(new o_2<>(), new o_2<>(), (receiver, completion) -> {
                    throw failure;
                })));

        o_2<Object> waiting = new o_2<>();
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // When the block returns COROUTINE_SUSPENDED, that marker is handed back as is, and the
        // completion stays open: a later M with "later" is expected to return it.
        assertSame(suspended, c_2.t(waiting, new o_2<>(), (receiver, completion) -> suspended));
        assertEquals("later", waiting.M("later"));
    }
}
