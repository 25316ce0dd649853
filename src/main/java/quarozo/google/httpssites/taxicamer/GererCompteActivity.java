/*
 * Lets the signed-in user edit the profile stored at users/<uid>. onCreate resolves that reference
 * from the current Firebase user and fills the form with one read. enregistrer validates name and
 * phone, writes only those two children plus the display name, then closes the screen. userRef is
 * set in onCreate and used by enregistrer, so saving relies on onCreate having passed the
 * signed-out check.
 */
package quarozo.google.httpssites.taxicamer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.utils.MyTextUtils;
import quarozo.google.httpssites.taxicommun.User;

import java.util.HashMap;

/**
 * Shows users/<uid> and saves a new name and phone number there and as the display name.
 */
public class GererCompteActivity extends AppCompatActivity {

    private EditText name;
    private EditText phoneNumber;
    private DatabaseReference userRef;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerer_compte);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        name = (EditText) findViewById(R.id.nom);
        phoneNumber = (EditText) findViewById(R.id.mobile);
        // Final so the listener below can fill it; the e-mail is only displayed and never saved
        // from this screen.
        final TextView email = (TextView) findViewById(R.id.email);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The layout is already set, but a signed-out user only sees the toast: the activity
        // closes before any reference or dialog is made.
        if(user == null) {
            Toast.makeText(this, "Vous n'etes pas connecté", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");
        userRef = FirebaseDatabase.getInstance().getReference().child(FireBaseActivity.USERS).child(user.getUid());
        FireBaseActivity.showProgressDialog(mProgressDialog);
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                FireBaseActivity.hideProgressDialog(mProgressDialog);
                User current = dataSnapshot.getValue(User.class);
                // A missing record leaves the form empty instead of failing, and a read error only
                // hides the dialog.
                if(current != null) {
                    name.setText(current.username);
                    phoneNumber.setText(current.phoneNumber);
                    email.setText(current.email);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                FireBaseActivity.hideProgressDialog(mProgressDialog);
            }
        });
    }

    public void enregistrer(View view) {
        name.setError(null);
        phoneNumber.setError(null);
        // Both checks run before the return, so a blank name and "6a" are flagged together.
        if(!MyTextUtils.isValidName(name.getText().toString())) {
            name.setError("Nom invalide");
        }
        if(!MyTextUtils.isValidNumber(phoneNumber.getText().toString())) {
            phoneNumber.setError("Numero de telephone invalide");
        }
        if(name.getError() != null || phoneNumber.getError() != null)
            return;
        HashMap<String, Object> newValues = new HashMap<String, Object>(2);
        newValues.put("username", name.getText().toString());
        newValues.put("phoneNumber", phoneNumber.getText().toString());
        // updateChildren changes only the listed keys, so email and validState keep their stored
        // values.
        userRef.updateChildren(newValues);
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder()
                .setDisplayName(name.getText().toString()).build());
        // Neither write has a completion listener, so the toast and finish come before the server
        // confirms them.
        Toast.makeText(this, "Modifications enregistrées", Toast.LENGTH_SHORT).show();
        finish();
    }
}
