/*
 * Signs a user up with email and password from a four-field form. All fields are validated
 * together and marked with errors, and only when none fails does it create the Firebase account
 * behind a blocking progress dialog. On success it stores a User record under "users/<uid>", sets
 * the display name, sends a verification email, then opens MainActivity and closes itself.
 * signInWith sends the user to CustomSignInActivity instead, with a provider code.
 */
package quarozo.google.httpssites.taxicamer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.utils.MyTextUtils;
import quarozo.google.httpssites.taxicommun.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignInActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;
    private EditText phoneNumber;
    private EditText name;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Not cancelable, so while the account request runs only the completion callback can
        // dismiss it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        email = (EditText) findViewById(R.id.email);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        password = (EditText) findViewById(R.id.mot_de_passe);
        phoneNumber = (EditText) findViewById(R.id.mobile);
        name = (EditText) findViewById(R.id.nom);
        findViewById(R.id.fb_sign_in).setVisibility(View.GONE);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        mAuth = FirebaseAuth.getInstance();
    }

    public void annuler(View view) {
        finish();
    }

    public void suivant(View view) {
        mayCreateAccount();
    }

    private void mayCreateAccount() {
        email.setError(null);
        password.setError(null);
        phoneNumber.setError(null);
        name.setError(null);

        // Every check runs before the final test, so all invalid fields show their message at once
        // rather than only the first.
        if(!MyTextUtils.isValidNumber(phoneNumber.getText().toString())) {
            phoneNumber.setError("Numero de telephone invalide");
        }
        if(!MyTextUtils.isEmailAdress(email.getText().toString())) {
            email.setError("E-mail invalide");
        }
        if(!MyTextUtils.isValidPassword(password.getText().toString())) {
            password.setError("Mot de passe invalide");
        }
        if(!MyTextUtils.isValidName(name.getText().toString())) {
            name.setError("Nom invalide");
        }
        // A field's error being null is the only signal that its check passed.
        if(email.getError() == null && password.getError() == null && phoneNumber.getError() == null
                && name.getError() == null) {
            FireBaseActivity.showProgressDialog(mProgressDialog);
            // The callback is tied to this activity, so it is not delivered once the activity has
            // stopped.
            mAuth.createUserWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // Hidden before branching, so both success and failure release the
                            // dialog.
                            FireBaseActivity.hideProgressDialog(mProgressDialog);
                            if(task.isSuccessful()) {
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SignInActivity.this);
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "email");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                                Toast.makeText(SignInActivity.this,"Creéation du compte réussie",Toast.LENGTH_SHORT).show();
                                // Built from the field text, which is still on screen because the
                                // activity has not finished yet.
                                AuthCredential credential = EmailAuthProvider.getCredential(email.getText().toString(), password.getText().toString());
                                FirebaseUser user = mAuth.getCurrentUser();
                                if(user != null) {
                                    writeNewUser(user.getUid(), name.getText().toString(),user.getEmail(),phoneNumber.getText().toString());
                                    // The reauthenticate, profile update and verification email
                                    // calls start without completion listeners, and the activity
                                    // finishes right after them.
                                    user.reauthenticate(credential);
                                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                            .setDisplayName(name.getText().toString()).build();
                                    user.updateProfile(profileUpdates);
                                    user.sendEmailVerification();
                                }
                                // Goes to MainActivity even if no current user was returned.
                                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(SignInActivity.this,"Création du compte echouée",Toast.LENGTH_SHORT).show();
                                if(task.getException() != null) {
                                    Toast.makeText(SignInActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        }
    }

    private void writeNewUser(String userId, String name, String email, String phone) {
        User user = new User(name, email, phone);
        // Stamped with two-digit day, month and year, an underscore, then 24-hour hour and minute,
        // in the device's default locale and time zone.
        user.validState = new SimpleDateFormat("dd/MM/yy_HH:mm").format(new Date());
        // setValue replaces whatever was already stored at this uid.
        mDatabase.child("users").child(userId).setValue(user);
    }

    public void signInWith(View view) {
        Intent intent = new Intent(this, CustomSignInActivity.class);
        // The google_sign_in button sends APKKEY 1 and fb_sign_in sends 2; any other view starts
        // CustomSignInActivity with no APKKEY extra.
        switch (view.getId()) {
            case R.id.google_sign_in:
                intent.putExtra("APKKEY", 1);
                break;
            case R.id.fb_sign_in:
                intent.putExtra("APKKEY", 2);
                break;
            default:
                break;
        }
        startActivity(intent);
        // Finishing here means back from the custom sign-in screen does not return to this form.
        finish();
    }
}
