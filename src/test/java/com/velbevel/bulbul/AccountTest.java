/*
 * Drives StreamActivity's account screens under Robolectric by tapping and typing into real views,
 * then checks two things: the user the app stores through AppPropertiesUtil, and the StubServer's
 * users, one-time codes and request log. setUp gives each test a new server and resets the app's
 * stored state. openLogin or openHome must run first, because the view helpers read whichever
 * fragment fills fragment_container. Dialog helpers read Robolectric's record of shown dialogs,
 * and asynchronous work is awaited with Tests.waitUntil on a condition. The two nested shadows
 * adapt the Branch and Facebook SDK HTTP calls to the JVM's stack and apply only in tests that
 * name them in @Config.
 */
package com.velbevel.bulbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.assets.fragments.AssetsFragment;
import com.braletra.smacx.home.StreamActivity;
import com.braletra.smacx.user.fragments.ProfileTab;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;

import io.branch.referral.network.BranchRemoteInterface;
import io.branch.referral.network.BranchRemoteInterfaceUrlConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import backend.StubServer;

/** Account jobs through LoginFragment, as StreamActivity opens it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Created anew for every test; tests read its users, OTPs and request log to see what the app
     * actually sent.
     */
    private StubServer server;
    private Context app;
    /**
     * Set by openHome and null until then, so current, v and type only work after openHome or
     * openLogin.
     */
    private StreamActivity stream;

    @Before
    public void setUp() {
        // A new server per test keeps users, tokens and logged requests from one test out of the
        // next.
        server = Tests.freshServer();
        app = RuntimeEnvironment.getApplication();
        // as a device does at install: the manifest's normal permissions are granted
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        AppPropertiesUtil.setParentalCheckVerified(false); // a new process has passed no check yet
        // Stores is_user_watch_take_tour as true before any activity starts; commit writes it
        // synchronously, so StreamActivity reads the flag as set.
        app.getSharedPreferences("takeAtourSharedPreferences", 0).edit().putBoolean("is_user_watch_take_tour", true).commit();
        // English is fixed because the tests compare dialog and toast text with English strings.
        AppPropertiesUtil.setLanguage(app, "english");
        // the host: a SIM on an Indian network, so the app's country is "in"
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
    }

    private void openHome() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first fragment exist before any click.
        stream = Robolectric.buildActivity(StreamActivity.class).setup().get();
        Tests.waitUntil("home", () -> true);
    }

    private LoginFragment openLogin() {
        openHome();
        // Fragment transactions finish later, so openLogin waits until the container holds a
        // LoginFragment whose view is created; v would fail on a fragment without a view.
        stream.showLoginFragment(0, false);
        Tests.waitUntil("the login screen", () -> current() instanceof LoginFragment && current().getView() != null);
        return (LoginFragment) current();
    }

    private Fragment current() {
        // Null before any fragment has been added to the container.
        return stream.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View v(int id) {
        // Throws NullPointerException if the current fragment has no view yet, which is why every
        // navigation wait also checks getView() != null.
        return current().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private static Dialog latestDialog() {
        // The last dialog shown, whether or not it is still up; a later call that shows a new
        // dialog replaces it.
        return ShadowDialog.getLatestDialog();
    }

    /** The last shown dialog still up that has this view, or null. */
    private static Dialog showing(int id) {
        Dialog found = null;
        // The loop keeps the last match in show order, so a later dialog wins over an earlier one
        // that is still up with the same view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    /** The text of the message dialog StreamActivity.showDialog shows last. */
    private static String dialogMessage() {
        TextView msg = (TextView) latestDialog().findViewById(R.id.message);
        // Returns null when the latest dialog has no message view, so waitUntil conditions written
        // as "expected".equals(...) stay false instead of throwing.
        return msg == null ? null : msg.getText().toString();
    }

    /** Answers the parental check as a user does: reads the four words and taps their digits. */
    private void answerParentalCheck(boolean right) {
        Dialog d = latestDialog();
        assertTrue("the parental check is showing", d.isShowing() && d.findViewById(R.id.firstDigit) != null);
        // words and pads are parallel: index n holds the text and the pad button for digit n,
        // covering digits 0 to 8 only.
        int[] words = {R.string.zero, R.string.one_txt, R.string.two_txt, R.string.three_txt, R.string.four_txt,
                R.string.five_txt, R.string.six_txt, R.string.seven_txt, R.string.eight_txt};
        int[] pads = {R.id.numberZero, R.id.numberOne, R.id.numberTwo, R.id.numberThree, R.id.numberFour,
                R.id.numberFive, R.id.numberSix, R.id.numberSeven, R.id.numberEight};
        int[] shown = {R.id.firstDigit, R.id.secondDigit, R.id.thirdDigit, R.id.fourthDigit};
        // The check shows four number words; each one is matched back to its digit and that
        // digit's pad is tapped.
        for (int i = 0; i < 4; i++) {
            String word = ((TextView) d.findViewById(shown[i])).getText().toString();
            int digit = -1;
            // The loop compares the shown word with each digit's string resource; a word that
            // matches none leaves digit at -1 and fails the assert below.
            for (int n = 0; n < words.length; n++) {
                if (app.getString(words[n]).equals(word)) {
                    digit = n;
                }
            }
            assertTrue("a digit word: " + word, digit >= 0);
            // A wrong answer alters only the fourth digit: "eight" gives (8 + 1) % 9 = 0, so the
            // zero pad is tapped, and "three" becomes four.
            if (!right && i == 3) {
                digit = (digit + 1) % 9;
            }
            d.findViewById(pads[digit]).performClick();
        }
        // Waits for the dialog to close, which the tests expect after a right answer and a wrong
        // one alike.
        Tests.waitUntil("the check to close", () -> !d.isShowing());
    }

    private void waitForToast(String text) {
        // Only the latest toast is compared, so the same text shown earlier does not count once
        // another toast follows.
        Tests.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInWithWrongThenRightPasswordByPhone() {
        openLogin();
        // The id field takes a phone number here; later tests type email addresses into the same
        // field.
        type(R.id.editText_mobile_emaail, "9123456789");
        type(R.id.editText_password, "meera999");
        v(R.id.button_login).performClick();
        // The server's refusal text is shown in the dialog, and no user id is stored.
        Tests.waitUntil("the refusal", () -> "Invalid credentials: wrong password".equals(dialogMessage()));
        assertNull(AppPropertiesUtil.getUserID(app));

        // yes_button dismisses the refusal dialog so the form can be used again.
        latestDialog().findViewById(R.id.yes_button).performClick();
        type(R.id.editText_password, "meera123");
        v(R.id.button_login).performClick();
        // A successful sign-in replaces the login screen with AssetsFragment, and the stored id is
        // the server's id for this phone.
        Tests.waitUntil("the book list", () -> current() instanceof AssetsFragment);
        assertEquals("u3", AppPropertiesUtil.getUserID(app));
        // After sign-in the app asks the server about u3's subscription; the log entries are
        // matched by path suffix.
        Tests.waitUntil("the subscription check",
                () -> server.requestLog().stream().anyMatch(r -> r.endsWith("/subscribe/check/u3/validity")));
    }

    /**
     * The stand-in's HTTP parser (the JDK's HttpServer) refuses the raw braces Branch puts in its
     * GET query ("metadata={}"), which Branch's own servers take; they are sent percent-encoded.
     */
    @Implements(value = BranchRemoteInterfaceUrlConnection.class, isInAndroidSdk = false)
    public static class ShadowBranchGet {
        @RealObject
        private BranchRemoteInterfaceUrlConnection real;

        @Implementation
        public BranchRemoteInterface.BranchResponse doRestfulGet(String url)
                throws BranchRemoteInterface.BranchRemoteException {
            // directlyOn runs the real doRestfulGet without going back through this shadow, so
            // there is no recursion. The URL is changed only by turning { into %7B and } into %7D.
            return Shadow.directlyOn(real, BranchRemoteInterfaceUrlConnection.class, "doRestfulGet",
                    ReflectionHelpers.ClassParameter.from(String.class, url.replace("{", "%7B").replace("}", "%7D")));
        }
    }

    @Test
    @Config(instrumentedPackages = "io.branch.referral.network", shadows = ShadowBranchGet.class)
    public void signInWithFiftyBranchCreditsAppliesThePromo() {
        openLogin();
        io.branch.referral.PrefHelper branch = io.branch.referral.PrefHelper.getInstance(app);
        // The install counts as registered once its identity id starts with "bi_". substring(3)
        // strips that prefix, so "bi_42" becomes the credits key "42".
        Tests.waitUntil("the Branch install", () -> branch.getIdentityID().startsWith("bi_"));
        // a friend's referral earned this install 50 credits
        server.setBranchCredits(branch.getIdentityID().substring(3), 50);
        type(R.id.editText_mobile_emaail, "ravi@example.com");
        type(R.id.editText_password, "ravi1234");
        v(R.id.button_login).performClick();
        // Signing in with 50 credits makes the app apply coupon FRBLBL to u2, and the server then
        // records a subscription from that coupon.
        Tests.waitUntil("the promo", () -> server.requestLog().stream().anyMatch(r -> r.endsWith("/coupons/apply/FRBLBL/on/u2")));
        Tests.waitUntil("the subscription", () -> server.user("u2").get("subscription") != null);
        assertEquals("coupon", ((Map<?, ?>) server.user("u2").get("subscription")).get("subscribed_from"));
        assertEquals("u2", AppPropertiesUtil.getUserID(app));
    }

    @Test
    public void unknownUserAndBadInputGetTheCodesDialogs() {
        openLogin();
        type(R.id.editText_mobile_emaail, "nobody@example.com");
        type(R.id.editText_password, "whatever1");
        v(R.id.button_login).performClick();
        Tests.waitUntil("the refusal", () -> "No such user found".equals(dialogMessage()));

        // The request count is taken before the next two attempts. Both fail local checks ("short"
        // as a password, then an id that is neither email nor phone), and the equality at the end
        // proves no request went out.
        int calls = server.requestLog().size();
        type(R.id.editText_password, "short");
        v(R.id.button_login).performClick();
        // No wait is needed here: the local checks show their dialog during the click itself.
        assertEquals(app.getString(R.string.password_char), dialogMessage());
        type(R.id.editText_mobile_emaail, "not an id");
        type(R.id.editText_password, "longenough");
        v(R.id.button_login).performClick();
        assertEquals(app.getString(R.string.valid_email), dialogMessage());
        assertEquals(calls, server.requestLog().size());
        assertNull(AppPropertiesUtil.getUserID(app));
    }

    @Test
    public void emailSignUpThenSignIn() {
        openLogin();
        // textView_signup swaps the login panel for the sign-up panel.
        v(R.id.textView_signup).performClick();
        assertEquals(View.VISIBLE, v(R.id.rlt_signup).getVisibility());
        type(R.id.editText_email, "nila@example.com");
        type(R.id.editText_create_pasward, "nila2024");
        v(R.id.button_sign_up).performClick();
        Tests.waitUntil("the welcome dialog", () -> latestDialog().findViewById(R.id.tvLoggedinAsFirstName) != null);
        // The server keys this user by email; its stored password is exactly what was typed.
        Map<String, Object> made = server.user("nila@example.com");
        assertNotNull(made);
        assertEquals("nila2024", made.get("password"));
        assertEquals(made.get("id"), AppPropertiesUtil.getUserID(app));
        // The welcome dialog shows the email followed by a comma.
        assertEquals("nila@example.com,",
                ((TextView) latestDialog().findViewById(R.id.tvLoggedinAsFirstName)).getText().toString());
        latestDialog().findViewById(R.id.yes_button).performClick();
        Tests.waitUntil("the book list", () -> current() instanceof AssetsFragment);

        // signed out, then in again with the new account
        AppPropertiesUtil.setUserID(app, null);
        // Clearing the stored id signs out without the logout flow, and the login screen is shown
        // again on the same activity.
        stream.showLoginFragment(0, false);
        Tests.waitUntil("the login screen", () -> current() instanceof LoginFragment && current().getView() != null);
        type(R.id.editText_mobile_emaail, "nila@example.com");
        type(R.id.editText_password, "nila2024");
        v(R.id.button_login).performClick();
        Tests.waitUntil("the book list", () -> current() instanceof AssetsFragment);
        assertEquals(made.get("id"), AppPropertiesUtil.getUserID(app));
    }

    @Test
    public void phoneSignUpVerifiedWithServersOtpAfterResend() {
        openLogin();
        v(R.id.textView_signup).performClick();
        type(R.id.editText_email, "9000011111");
        type(R.id.editText_create_pasward, "kiran123");
        v(R.id.button_sign_up).performClick();
        // A phone number sign-up leads to an OTP prompt instead of the welcome dialog.
        Tests.waitUntil("the OTP prompt", () -> latestDialog().findViewById(R.id.edt_otp) != null);
        // otpFor takes the country code and number separately, while the user record is keyed by
        // the two joined, as "919000011111"; phone_verified stays false until the code is
        // accepted.
        String first = server.otpFor("91", "9000011111");
        assertNotNull(first);
        assertEquals(Boolean.FALSE, server.user("919000011111").get("phone_verified"));

        // two resends: each new prompt takes the old one's place
        for (int i = 0; i < 2; i++) {
            // Each resend must show a toast naming the number and open a new prompt dialog
            // distinct from the one tapped.
            Dialog prompt = latestDialog();
            prompt.findViewById(R.id.txt_resend_otp).performClick();
            waitForToast("A new verification code was sent to +91 9000011111");
            Tests.waitUntil("a new OTP prompt", () -> latestDialog() != prompt && latestDialog().findViewById(R.id.edt_otp) != null);
            // Resetting toasts stops the next loop's waitForToast from matching the toast this
            // loop already saw, since both have the same text.
            ShadowToast.reset();
        }
        // After two resends exactly one OTP prompt is still up; the older prompts were dismissed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.edt_otp) != null).count());
        // Read after the resends, so this is the latest code the server issued.
        String otp = server.otpFor("91", "9000011111");

        // a wrong code reopens the prompt
        ((EditText) latestDialog().findViewById(R.id.edt_otp)).setText(first.equals("000000") ? "111111" : "000000");
        Dialog again = latestDialog();
        again.findViewById(R.id.btn_verify).performClick();
        // A rejected code opens a fresh prompt dialog, and no user is stored.
        Tests.waitUntil("the prompt again", () -> latestDialog() != again && latestDialog().findViewById(R.id.edt_otp) != null);
        assertNull(AppPropertiesUtil.getUserID(app));

        ((EditText) latestDialog().findViewById(R.id.edt_otp)).setText(otp);
        latestDialog().findViewById(R.id.btn_verify).performClick();
        // showing() is used because the welcome dialog must be up and the OTP prompt gone,
        // whatever order they were shown in.
        Tests.waitUntil("the welcome dialog", () -> showing(R.id.tvLoggedinAsFirstName) != null);
        assertNull(showing(R.id.edt_otp));
        Map<String, Object> u = server.user("919000011111");
        assertEquals(Boolean.TRUE, u.get("phone_verified"));
        assertEquals(u.get("id"), AppPropertiesUtil.getUserID(app));
        assertEquals("9000011111,", ((TextView) showing(R.id.tvLoggedinAsFirstName).findViewById(R.id.tvLoggedinAsFirstName)).getText().toString());
    }

    @Test
    public void registeredPhoneSwitchesToSignIn() {
        openLogin();
        v(R.id.textView_signup).performClick();
        type(R.id.editText_email, "9123456789");
        type(R.id.editText_create_pasward, "meera123");
        v(R.id.button_sign_up).performClick();
        // Signing up with an already registered phone shows the server's message and switches the
        // form to sign-in.
        Tests.waitUntil("the message", () -> "Phone number already registered".equals(dialogMessage()));
        assertEquals(View.VISIBLE, v(R.id.rtl_login).getVisibility());
        assertTrue(v(R.id.rlt_signup).getVisibility() != View.VISIBLE);
        // The panel's title text changes to the sign_in string.
        assertEquals(app.getString(R.string.sign_in), ((TextView) v(R.id.textView_login)).getText().toString());
        assertNull(AppPropertiesUtil.getUserID(app));
    }

    @Test
    public void forgotPasswordForKnownPhoneThenUnknownEmail() {
        openLogin();
        // textView_password opens the forgot-password panel.
        v(R.id.textView_password).performClick();
        assertEquals(View.VISIBLE, v(R.id.rtl_fogetpassword).getVisibility());
        type(R.id.editText_mobile_emaail_foget, "9123456789");
        v(R.id.btn_foget_pass).performClick();
        // A reset request goes through the parental check first; after it passes, the server sets
        // u3's reset token and the login panel returns.
        answerParentalCheck(true);
        waitForToast("Password reset instructions were sent to +91 9123456789");
        assertNotNull(server.user("u3").get("reset_token"));
        assertEquals(View.VISIBLE, v(R.id.rtl_login).getVisibility());

        // an email typed after a phone goes to the email (the check passed once is not asked again)
        v(R.id.textView_password).performClick();
        type(R.id.editText_mobile_emaail_foget, "nobody@example.com");
        v(R.id.btn_foget_pass).performClick();
        // For an unknown email the server's refusal arrives as a toast, not a dialog.
        waitForToast("No such user found");
    }

    @Test
    public void wrongParentalAnswerSendsNoReset() {
        openLogin();
        v(R.id.textView_password).performClick();
        type(R.id.editText_mobile_emaail_foget, "asha@example.com");
        v(R.id.btn_foget_pass).performClick();
        answerParentalCheck(false);
        // After a failed check the app shows verification_failed, and nothing reaches the server's
        // reset path or sets a reset token.
        assertEquals(app.getString(R.string.verification_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requestLog().stream().anyMatch(r -> r.contains("/password/reset")));
        assertNull(server.user("u1").get("reset_token"));
    }

    @Test
    public void logoutFromDrawerFooterClearsStoredUser() {
        // The user is stored before openHome so the activity starts signed in and shows the
        // drawer's logout entry.
        AppPropertiesUtil.setUserID(app, "u1");
        AppPropertiesUtil.setUserName(app, "Asha Rao");
        openHome();
        stream.findViewById(R.id.txt_logout).performClick();
        // Logout asks the parental check first, then a confirm dialog whose message is the logout
        // question.
        answerParentalCheck(true);
        Dialog confirm = latestDialog();
        assertEquals(app.getString(R.string.are_you_sure_you_want_to_logout_),
                ((TextView) confirm.findViewById(R.id.empty_doodle_message)).getText().toString());
        confirm.findViewById(R.id.yes_button).performClick();
        // Confirming returns to the login screen and clears both the stored id and the name.
        Tests.waitUntil("the login screen", () -> current() instanceof LoginFragment);
        assertNull(AppPropertiesUtil.getUserID(app));
        assertNull(AppPropertiesUtil.getUserName(app));
    }

    @Test
    public void logoutFromMyAccountClearsStoredUser() {
        AppPropertiesUtil.setUserID(app, "u2");
        openHome();
        ListView drawer = (ListView) stream.findViewById(R.id.left_drawer);
        // Tapping the first drawer item opens ProfileTab, the My account screen.
        drawer.performItemClick(null, 0, 0);
        Tests.waitUntil("my account", () -> current() instanceof ProfileTab && current().getView() != null);
        // rate us on a device without an app store: nothing opens and My account stays
        shadowOf((android.app.Application) app).checkActivities(true);
        v(R.id.rlRateus).performClick();
        Tests.idle();
        assertTrue(current() instanceof ProfileTab);
        v(R.id.txt_logout).performClick();
        answerParentalCheck(true);
        latestDialog().findViewById(R.id.yes_button).performClick();
        Tests.waitUntil("the login screen", () -> current() instanceof LoginFragment);
        assertNull(AppPropertiesUtil.getUserID(app));
    }

    /**
     * The host's HTTP stack: Android's HttpURLConnection sends a GET without a body even in chunked
     * streaming mode, while the JDK's (under Robolectric) refuses it; so the Graph SDK's GETs get a
     * connection without that mode, as a device would send them.
     */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class ShadowGraphRequestConnection {
        /**
         * Replaces GraphRequest.createConnection: it opens a plain connection and sets only the
         * User-Agent and Accept-Language headers, with no chunked streaming mode.
         */
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK");
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = ShadowGraphRequestConnection.class)
    public void facebookLoginWithIssuedTokenStoresUserId() throws Exception {
        // The server issues a token tied to Facebook user fb2001 with this name and email, which
        // the Graph calls will accept.
        String token = server.issueFacebookToken("fb2001", "Nila Roy", "nila.fb@example.com");
        openLogin();
        facebookLogin(token);

        // A Facebook login with a fresh account signs the user up on the server, storing the name
        // and the linked fb2001 account. The app shows "Signup success" and stays on
        // LoginFragment.
        Tests.waitUntil("the signed-up user", () -> AppPropertiesUtil.getUserID(app) != null);
        Map<String, Object> u = server.user(AppPropertiesUtil.getUserID(app));
        assertEquals("Nila Roy", u.get("name"));
        assertTrue(u.get("accounts").toString().contains("fb2001"));
        waitForToast("Signup success");
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = ShadowGraphRequestConnection.class)
    public void facebookLoginWithATokenTheGraphRefusesEndsInAnError() throws Exception {
        openLogin();
        // A token the server never issued is refused by the Graph calls; the app shows "Sign up
        // failed.", closes its latest dialog and stores no user.
        facebookLogin("expired-token");
        waitForToast("Sign up failed.");
        assertFalse(latestDialog().isShowing());
        assertNull(AppPropertiesUtil.getUserID(app));
    }

    /** Taps the Facebook button; the host's Facebook login screen answers with this token for fb2001. */
    private void facebookLogin(String token) throws Exception {
        // The Facebook button goes through the parental check before LoginManager starts
        // FacebookActivity for a result.
        v(R.id.imgFb_login).performClick();
        answerParentalCheck(true);
        // the FB SDK's LoginManager starts its FacebookActivity; the host answers as that screen does
        Tests.waitUntil("the Facebook login screen", () -> shadowOf(stream).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(stream).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The login request the SDK packed into the start intent is read back, so the result built
        // below answers that same request.
        Bundle extras = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable request = extras.getParcelable("request");
        // The token carries the app id from resources, user fb2001, two permissions, an expiry one
        // hour ahead (3600_000 ms) and the current time as its refresh date.
        AccessToken accessToken = new AccessToken(token, app.getString(R.string.facebook_app_id), "fb2001",
                Arrays.asList("public_profile", "user_friends"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date());
        // LoginClient.Result.createTokenResult is not public, so it is reached by reflection and
        // made accessible before invoke.
        Class<?> resultClass = Class.forName("com.facebook.login.LoginClient$Result");
        Method tokenResult = resultClass.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
        // Delivers RESULT_OK with the result extra to the activity for the intent it started, as
        // FacebookActivity's finish would.
        shadowOf(stream).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void termsLinkOpensTermsOfUseAndPrivacyTheBrowser() {
        openLogin();
        TextView link = (TextView) v(R.id.textView_bylogging_in);
        Spanned text = (Spanned) link.getText();
        // getSpans over one character at the link text's start picks out the clickable span on
        // "Term & Conditions".
        int at = text.toString().indexOf("Term & Conditions");
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        // onClick is called on the span directly, as a tap on that word would.
        spans[0].onClick(link);
        Tests.waitUntil("the terms", () -> current() instanceof TermesOfUseFragment && current().getView() != null);
        assertEquals(app.getString(R.string.termes_of_use_text),
                ((TextView) v(R.id.txt_termes_of_use)).getText().toString());
        // Back returns to the login screen.
        v(R.id.btn_termes_of_use_back).performClick();
        Tests.waitUntil("the login screen again", () -> current() instanceof LoginFragment && current().getView() != null);

        // The login fragment's view is built anew after coming back, so the TextView and its spans
        // are read again.
        TextView again = (TextView) v(R.id.textView_bylogging_in);
        Spanned text2 = (Spanned) again.getText();
        int privacy = text2.toString().indexOf("Privacy Policy");
        text2.getSpans(privacy, privacy + 1, ClickableSpan.class)[0].onClick(again);
        // The privacy link opens no fragment; it starts an ACTION_VIEW intent with the policy's
        // address, recorded by the activity's shadow.
        Intent browser = shadowOf(stream).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.storyapp.example/privacy/", browser.getDataString());
    }
}
