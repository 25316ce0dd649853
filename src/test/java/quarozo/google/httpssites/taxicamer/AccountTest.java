/*
 * Exercises the sign-in, sign-up, account, about, intro and sign-out screens under Robolectric.
 * Tests build real activities, fill their fields and click their buttons. They then check the next
 * started intent, whether the screen is finishing, toasts, field errors or the users/<uid> record,
 * using signIn, read and idle from the base class. Navigation is followed by hand: the intent one
 * screen started is taken with next and passed to open, which asserts its target.
 */
package quarozo.google.httpssites.taxicamer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicommun.User;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // With a null intent no target is checked.
        if (intent != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so any redirect in
        // onCreate has already happened when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity a) {
        // Removes and returns the next recorded started intent, so each intent can be read only
        // once; null when nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> type, Activity a) {
        Intent i = next(a);
        assertNotNull(i);
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String err(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // null means the field shows no error, which these tests read as valid.
        return e == null ? null : e.toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void signUp(Activity a, String name, String mail, String pass, String phone) {
        type(a, R.id.nom, name);
        type(a, R.id.email, mail);
        type(a, R.id.mot_de_passe, pass);
        type(a, R.id.mobile, phone);
        // suivant is the form's submit button.
        click(a, R.id.suivant);
    }

    private static FirebaseUser current() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    // The manifest's launcher keeps a signed-out user, sends a verified one on.
    @Test
    public void launcherSendsVerifiedUserToMain() {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Accueil a = open(Accueil.class, launch);
        // Assumes no signed-in user at the start: the screen starts nothing and stays open.
        assertNull(next(a));
        assertFalse(a.isFinishing());
        signIn("Paul", true);
        // The same launch intent, now with a verified session, must be handed on to MainActivity
        // by onCreate.
        a = open(Accueil.class, launch);
        assertStarted(MainActivity.class, a);
        assertTrue(a.isFinishing());
    }

    // A good form stores the account and opens MainActivity, which sends it back unverified.
    @Test
    public void signUpStoresProfileThenAsksForVerification() {
        SignInActivity s = open(SignInActivity.class, null);
        signUp(s, "Jean Paul", "jean.paul@test.cm", "secret1", "+237 699 11");
        FirebaseUser u = current();
        User stored = read("users/" + u.getUid(), User.class);
        assertEquals("Jean Paul", stored.username);
        assertEquals("jean.paul@test.cm", stored.email);
        assertEquals("+237 699 11", stored.phoneNumber);
        assertEquals("Jean Paul", u.getDisplayName());
        assertTrue(s.isFinishing());
        // open checks that the intent SignInActivity left pending targets MainActivity before
        // building it.
        MainActivity m = open(MainActivity.class, next(s));
        assertStarted(Accueil.class, m);
        assertTrue(m.isFinishing());
        assertEquals("Veuillez consulter votre e-mail pour confirmer votre compte", ShadowToast.getTextOfLatestToast());
    }

    // Every bad field shows its error at once; the service's refusal shows a toast.
    @Test
    public void signUpRefusesBadFieldsAndTakenEmail() {
        SignInActivity s = open(SignInActivity.class, null);
        // Each field fails its own check here: a blank name, an e-mail without @, a five-character
        // password and a dashed phone. All four errors appear from the same click.
        signUp(s, "  ", "jean.test.cm", "12345", "699-11");
        assertEquals("Nom invalide", err(s, R.id.nom));
        assertEquals("E-mail invalide", err(s, R.id.email));
        assertEquals("Mot de passe invalide", err(s, R.id.mot_de_passe));
        assertEquals("Numero de telephone invalide", err(s, R.id.mobile));
        // Errors are reset on each click: only the empty name is flagged now, and no account was
        // created while any field was bad.
        signUp(s, "", "jean@test.cm", "secret1", "699");
        assertEquals("Nom invalide", err(s, R.id.nom));
        assertNull(err(s, R.id.email));
        assertNull(err(s, R.id.mot_de_passe));
        assertNull(err(s, R.id.mobile));
        assertNull(current());
        // The address of an existing account is reused after signing out, so the service refuses
        // the sign-up.
        String taken = signIn("Marie", false).getEmail();
        FirebaseAuth.getInstance().signOut();
        signUp(s, "Jean", taken, "secret1", "699");
        assertTrue(ShadowToast.showedToast("Création du compte echouée"));
        assertNull(current());
        // A refused sign-up starts nothing and keeps the form open for another try.
        assertNull(next(s));
        assertFalse(s.isFinishing());
    }

    // A wrong password is refused with a message; good credentials open MainActivity.
    @Test
    public void signInRefusesWrongPasswordThenOpensMain() {
        String mail = signIn("Paul", true).getEmail();
        FirebaseAuth.getInstance().signOut();
        Accueil a = open(Accueil.class, null);
        type(a, R.id.email, "paul");
        type(a, R.id.mot_de_passe, "12345");
        click(a, R.id.connexion);
        // "paul" and "12345" fail the local checks, so Accueil returns before any sign-in request.
        assertEquals("E-mail invalide", err(a, R.id.email));
        assertEquals("Mot de passe invalide", err(a, R.id.mot_de_passe));
        type(a, R.id.email, mail);
        type(a, R.id.mot_de_passe, "secret2");
        click(a, R.id.connexion);
        assertNull(err(a, R.id.email));
        // A well-formed but wrong password reaches the service. Only that a message appears is
        // checked, not its wording.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(current());
        assertNull(next(a));
        type(a, R.id.mot_de_passe, "secret1");
        click(a, R.id.connexion);
        // "secret1" is expected to be the password signIn gave the account.
        assertEquals(mail, current().getEmail());
        assertStarted(MainActivity.class, a);
        assertTrue(a.isFinishing());
    }

    private static CustomSignInActivity googleScreen() {
        SignInActivity s = open(SignInActivity.class, null);
        click(s, R.id.google_sign_in);
        Intent i = next(s);
        // CustomSignInActivity proceeds only with APKKEY 1, so the Google button must send it.
        assertEquals(1, i.getIntExtra("APKKEY", 0));
        return open(CustomSignInActivity.class, i);
    }

    private static void answer(CustomSignInActivity c, int result, Intent data) {
        // This is the sign-in intent launched in onCreate. Delivering a result for it calls
        // onActivityResult with the same request code.
        ShadowActivity.IntentForResult asked = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(FireBaseActivity.RC_SIGN_IN, asked.requestCode);
        shadowOf(c).receiveResult(asked.intent, result, data);
        idle();
    }

    // Play services' answer signs in through Firebase, stores users/<uid>, opens MainActivity.
    @Test
    public void googleSignInStoresProfileAndOpensMain() throws Exception {
        CustomSignInActivity c = googleScreen();
        String claims = new JSONObject().put("sub", "g-4242").put("email", "ana@gmail.com")
                .put("name", "Ana Ngo").toString();
        // The ID token has three dot-separated parts, with the claims as unpadded URL-safe Base64
        // in the middle. The claims match the subject, e-mail and name of the account below.
        String token = "h." + Base64.encodeToString(claims.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-4242")
                .put("tokenId", token).put("email", "ana@gmail.com").put("displayName", "Ana Ngo")
                .put("expirationTime", 4102444800L).put("obfuscatedIdentifier", "o")
                .put("grantedScopes", new JSONArray().put("email")).toString());
        // The extras take the shape GoogleSignIn.getSignedInAccountFromIntent reads, carrying the
        // account and a success status.
        answer(c, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        User stored = read("users/" + current().getUid(), User.class);
        // Name and e-mail come from the Google account, as CustomSignInActivity writes them on a
        // first sign-in.
        assertEquals("Ana Ngo", stored.username);
        assertEquals("ana@gmail.com", stored.email);
        assertStarted(MainActivity.class, c);
        assertTrue(c.isFinishing());
    }

    // A cancelled Google sign-in shows a toast and closes.
    @Test
    public void googleSignInCancelledShowsToast() {
        CustomSignInActivity c = googleScreen();
        // A cancelled result with no data makes getResult throw, which leads to fail().
        answer(c, Activity.RESULT_CANCELED, null);
        assertEquals("Connexion échouée", ShadowToast.getTextOfLatestToast());
        assertNull(current());
        assertTrue(c.isFinishing());
    }

    // The account screen shows users/<uid>, refuses bad fields, saves name and phone.
    @Test
    public void manageAccountShowsAndSavesProfile() {
        FirebaseUser u = signIn("Paul", true);
        MainActivity m = open(MainActivity.class, null);
        m.onOptionsItemSelected(new RoboMenuItem(R.id.gerer_compte));
        GererCompteActivity g = open(GererCompteActivity.class, next(m));
        // The profile arrives through a single-value read, so pending work must run before the
        // fields are checked.
        idle();
        assertEquals("Paul", text(g, R.id.nom));
        assertEquals(u.getEmail(), text(g, R.id.email));
        // Expects the phone number that signIn stored with the profile.
        assertEquals("699000000", text(g, R.id.mobile));
        type(g, R.id.nom, " ");
        type(g, R.id.mobile, "6a");
        click(g, R.id.enregistrer);
        assertEquals("Nom invalide", err(g, R.id.nom));
        assertEquals("Numero de telephone invalide", err(g, R.id.mobile));
        assertFalse(g.isFinishing());
        type(g, R.id.nom, "Paul Biya");
        type(g, R.id.mobile, "+237 677");
        click(g, R.id.enregistrer);
        User stored = read("users/" + u.getUid(), User.class);
        assertEquals("Paul Biya", stored.username);
        assertEquals("+237 677", stored.phoneNumber);
        // The e-mail survives because the save updates only username and phoneNumber.
        assertEquals(u.getEmail(), stored.email);
        // The display name is read from the same user object u, so updateProfile is expected to
        // have changed it.
        assertEquals("Paul Biya", u.getDisplayName());
        assertTrue(g.isFinishing());
    }

    // The drawer's about item opens the screen with the contact address.
    @Test
    public void aboutShowsContact() {
        signIn("Paul", true);
        MainActivity m = open(MainActivity.class, null);
        // About sits in the navigation drawer, so it goes through onNavigationItemSelected rather
        // than the options menu.
        m.onNavigationItemSelected(new RoboMenuItem(R.id.about));
        AboutActivity a = open(AboutActivity.class, next(m));
        assertEquals(a.getString(R.string.gmail_adress), text(a, R.id.contact));
    }

    // The intro opens on the first launch only, and from the menu; its button closes it.
    @Test
    public void introOnFirstLaunchAndFromMenu() {
        signIn("Paul", true);
        MainActivity m = open(MainActivity.class, null);
        assertStarted(WelcomeActivity.class, m);
        assertNull(next(open(MainActivity.class, null)));
        m.onOptionsItemSelected(new RoboMenuItem(R.id.app_intro));
        WelcomeActivity w = open(WelcomeActivity.class, next(m));
        click(w, R.id.commencer);
        assertTrue(w.isFinishing());
    }

    // The menu's sign-out ends the session and closes MainActivity.
    @Test
    public void signOutEndsSession() {
        signIn("Paul", true);
        MainActivity m = open(MainActivity.class, null);
        // The sign-out item must report the event as handled.
        assertTrue(m.onOptionsItemSelected(new RoboMenuItem(R.id.deconnecter)));
        assertNull(current());
        assertTrue(m.isFinishing());
    }
}
