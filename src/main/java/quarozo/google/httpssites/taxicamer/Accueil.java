/*
 * Entry screen that checks the Firebase session first: a user already signed in with a verified
 * e-mail skips the form and goes straight to MainActivity. Otherwise the form is shown. connexion
 * validates both fields locally, then sends them to Firebase Authentication while a non-cancelable
 * progress dialog covers the wait. Success hands over to MainActivity; failure shows the service's
 * message.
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.utils.MyTextUtils;

/**
 * Start screen: a signed-in, verified user goes on to MainActivity; anyone else signs in with
 * e-mail and password here or opens SignInActivity.
 */
public class Accueil extends AppCompatActivity {

    private EditText email;
    private EditText password;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in but unverified user stays here and sees the form again.
        if(user != null && user.isEmailVerified()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning before setContentView leaves the view fields null, so nothing may touch
            // them once this branch is taken.
            return;
        }
        setContentView(R.layout.activity_accueil);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.mot_de_passe);
        mProgressDialog = new ProgressDialog(this);
        // Back cannot dismiss it, so it stays up until the sign-in callback hides it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");
    }

    public void connexion(View view) {
        // Errors are cleared first because getError() below serves as the verdict. Both checks run
        // before the return, so one click flags every bad field: "paul" and "12345" both get an
        // error.
        email.setError(null);
        password.setError(null);
        if(!MyTextUtils.isEmailAdress(email.getText().toString())) {
            email.setError("E-mail invalide");
        }
        if(!MyTextUtils.isValidPassword(password.getText().toString())) {
            password.setError("Mot de passe invalide");
        }
        if(email.getError() != null || password.getError() != null)
            return;
        FireBaseActivity.showProgressDialog(mProgressDialog);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        FireBaseActivity.hideProgressDialog(mProgressDialog);
                        if(task.isSuccessful()) {
                            // MainActivity sends an unverified user back here.
                            startActivity(new Intent(Accueil.this, MainActivity.class));
                            finish();
                        } else {
                            // On failure the exception is set, and the service's own message is
                            // shown as is.
                            Toast.makeText(Accueil.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public void creerCompte(View view) {
        startActivity(new Intent(this, SignInActivity.class));
    }
}
