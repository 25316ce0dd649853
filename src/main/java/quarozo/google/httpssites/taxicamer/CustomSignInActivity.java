/*
 * Runs a Google sign-in and turns it into a Firebase session. onCreate checks the APKKEY extra and
 * launches the Play services sign-in screen. onActivityResult exchanges the returned ID token for
 * a Firebase credential, then one read of users/<uid> decides whether to create the profile before
 * MainActivity opens. Each failure on the way, including a cancelled picker, goes through fail(),
 * which hides the dialog, shows a toast and closes the screen. The progress dialog is shared by
 * these callbacks and exists only once the APKKEY check has passed.
 */
package quarozo.google.httpssites.taxicamer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicommun.User;

/**
 * "APKKEY" 1: Google sign-in through Firebase, storing users/<uid> when missing, then MainActivity.
 * Any other key (2 is Facebook, which has no SDK here) just closes.
 */
public class CustomSignInActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value but 1, including a missing extra read as 0, ends here before the dialog or
        // sign-in client is created.
        if(getIntent().getIntExtra("APKKEY", 0) != 1) {
            finish();
            return;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), FireBaseActivity.RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode != FireBaseActivity.RC_SIGN_IN)
            return;
        final GoogleSignInAccount account;
        try {
            // getResult throws ApiException when sign-in does not succeed, for example on a
            // RESULT_CANCELED with no data, so the catch is the cancel path.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            fail();
            return;
        }
        FireBaseActivity.showProgressDialog(mProgressDialog);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(!task.isSuccessful()) {
                            fail();
                            return;
                        }
                        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference()
                                .child(FireBaseActivity.USERS).child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        // MainActivity reads this record, so a first sign-in creates it.
                        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A profile already stored is kept as is. A first sign-in writes
                                // the Google account's name and e-mail with an empty phone number.
                                if(dataSnapshot.getValue(User.class) == null)
                                    userRef.setValue(new User(account.getDisplayName(), account.getEmail(), ""));
                                FireBaseActivity.hideProgressDialog(mProgressDialog);
                                startActivity(new Intent(CustomSignInActivity.this, MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                fail();
                            }
                        });
                    }
                });
    }

    private void fail() {
        FireBaseActivity.hideProgressDialog(mProgressDialog);
        Toast.makeText(this, "Connexion échouée", Toast.LENGTH_SHORT).show();
        finish();
    }
}
