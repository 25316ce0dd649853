/*
 * Collects a taxi reservation request (start and end dates and times, a city, an optional map
 * starting point and a with/without driver choice) and passes it to OffersActivity. onCreate sets
 * up the toolbar, drawer and continue button, then checks the Firebase user: with no user the
 * screen finishes, an unverified email gets a verification mail and a redirect to Accueil, and a
 * verified user has validState set to "true" in the database. The picker callbacks and the city
 * dialog fill the shared fields, which the continue button then checks through filledAllFields and
 * isCorrectDate. The chosen map point comes back through onActivityResult.
 */
package quarozo.google.httpssites.taxicamer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import quarozo.google.httpssites.taxicamer.MyViews.DatePickerFragment;
import quarozo.google.httpssites.taxicamer.MyViews.FireBaseActivity;
import quarozo.google.httpssites.taxicamer.MyViews.TimePickerFragment;
import quarozo.google.httpssites.taxicommun.User;

import java.util.HashMap;

public class MainActivity extends FireBaseActivity implements NavigationView.OnNavigationItemSelectedListener,ValueEventListener{
    /**
     * Dates are kept as dd/MM/yyyy and times as HH:mm, zero-padded by the picker callbacks so
     * isCorrectDate can compare them as plain strings; the times start at "00:00", while the dates
     * stay null until a date is picked.
     */
    private String dateDebut,dateFin,heureDebut="00:00",heureFin="00:00";
    /**
     * -1 means no map point chosen yet: choosePoint forwards lat/lng to the map only when neither
     * is -1, and onActivityResult shows the placeholder label when both come back as -1.
     */
    private double lat=-1;
    private double lng=-1;
    /**
     * 1 means with driver and 0 means without; it travels as the first element of the NUMBERS_DATA
     * double array, and its default matches the avec_chauffeur button that onCreate pre-checks.
     */
    private int avecChauffeur=1;
    /**
     * Stays null until a city is confirmed in choosePoint's dialog, and filledAllFields refuses to
     * continue while it is null.
     */
    private String ville;
    private static final String DOUALA = "Douala";
    private static final String YAOUNDE = "Yaounde";
    public static final String LATKEY="sdx";
    public static final String LNGKEY="dzadazd";
    /**
     * Request code for MesReservationsActivity; onActivityResult only acts on
     * MapBoxActivity.MAP_POINT, so results under this code are not processed here.
     */
    public static int DISPLAY_RESERVATION = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PrefManager prefManager=new PrefManager(this);
        // The flag is cleared before WelcomeActivity is started, so the intro opens on the first
        // launch only; it is pushed on top of this activity while setup continues below.
        if(prefManager.isFirstTimeLaunch()){
            prefManager.setFirstTimeLaunch(false);
            startActivity(new Intent(this,WelcomeActivity.class));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        View continuerBut = findViewById(R.id.continuer_but);
        RadioGroup chauffeurGroup= (RadioGroup) findViewById(R.id.chauffeur_group);
        // Pre-checking the driver option keeps getCheckedRadioButtonId from returning -1 in
        // filledAllFields and agrees with avecChauffeur's initial value of 1.
        chauffeurGroup.check(R.id.avec_chauffeur);
        continuerBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing fields are reported before the range check runs, because isCorrectDate
                // takes substrings of the date strings.
                if(!filledAllFields()){
                    Toast.makeText(MainActivity.this, "Vous n'avez pas rentré toutes les informations", Toast.LENGTH_SHORT).show();
                }else if(isCorrectDate()){
                    Intent intent=new Intent(MainActivity.this, OffersActivity.class);
                    // Element order is what OffersActivity reads: start date, end date, start
                    // time, end time, city; the numeric array carries driver flag, latitude and
                    // longitude, which are -1 when no point was chosen.
                    intent.putExtra(OffersActivity.DATA_KEY,new String[]{dateDebut,dateFin,heureDebut,heureFin,ville});
                    intent.putExtra(OffersActivity.NUMBERS_DATA,new double[]{avecChauffeur,lat,lng});
                    startActivity(intent);
                }else{
                    Toast.makeText(MainActivity.this, "La plage horaire rentrée n'est pas correcte", Toast.LENGTH_SHORT).show();
                }
            }
        });


        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navView=navigationView.getHeaderView(0);
        final TextView clientName= (TextView) navView.findViewById(R.id.client_name);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // finish() only schedules closing, so the branches are exclusive to keep the database work
        // from running without a user.
        if(user==null){
            Toast.makeText(this, "Vous n'etes pas connecté", Toast.LENGTH_SHORT).show();
            finish();
        }else{
            clientName.setText(user.getDisplayName());
            final DatabaseReference userRef=FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid());
            // An unverified account cannot use this screen: a verification mail is sent, the user
            // is sent to Accueil, and this activity closes.
            if(!user.isEmailVerified()){
                user.sendEmailVerification();
                Toast.makeText(this, "Veuillez consulter votre e-mail pour confirmer votre compte", Toast.LENGTH_LONG).show();
                Intent intent=new Intent(this,Accueil.class);
                startActivity(intent);
                finish();
            }else{
                // Reads the user's record once; if validState is not the string "true",
                // updateChildren writes only that key and leaves the rest of the record as it is.
                userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User currentUser=dataSnapshot.getValue(User.class);
                        // Calling equals on the literal means a null validState counts as not
                        // valid and is then overwritten.
                        if(!"true".equals(currentUser.validState)){
                            HashMap<String,Object> newValue=new HashMap<String, Object>(1);
                            newValue.put("validState","true");
                            userRef.updateChildren(newValue);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.gerer_compte) {
            Intent intent=new Intent(this,GererCompteActivity.class);
            startActivity(intent);
        }else if(id == R.id.app_intro) {
            startActivity(new Intent(this,WelcomeActivity.class));
        }else if (id == R.id.deconnecter){
            // Signs out of Firebase when logged in, then closes the screen either way; returning
            // true marks the menu item as handled.
            if(isFireBaseLogged()){
                FirebaseAuth.getInstance().signOut();
                if(isFacebookLogged()){
                }
            }

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.mes_reservations) {
            Intent intent=new Intent(this,MesReservationsActivity.class);
            // Started for a result under DISPLAY_RESERVATION rather than as a plain activity.
            startActivityForResult(intent,DISPLAY_RESERVATION);
        } else if (id == R.id.about) {
            Intent intent = new Intent(this,AboutActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the clicked drawer item unhighlighted, while the drawer still
        // closes.
        return false;
    }
    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {


    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Rereads the current user's display name into the drawer header, so the name is up to date
     * when this screen is shown again after onRestart.
     */
    private void updateInfo() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null){
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View navView=navigationView.getHeaderView(0);
            final TextView clientName= (TextView) navView.findViewById(R.id.client_name);
            clientName.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updateInfo();
    }

    private boolean isFacebookLogged() {
        return false;
    }

    /**
     * The tapped view picks the target: the view with id fin writes heureFin, and any other view
     * writes heureDebut. For example, hour 7 and minute 5 become "07:05", and 14 and 30 become
     * "14:30".
     */
    public void showTimePickerDialog(View v) {
        TimePickerFragment newFragment = new TimePickerFragment();
        if(v.getId()==R.id.fin){
            newFragment.setOnTimeSet(new TimePickerFragment.OnTimeSet() {
                @Override
                public void set(int hourOfDay, int minutes) {
                    // Zero-padding keeps each time five characters wide, so string order matches
                    // time order ("09:00" < "10:00", whereas unpadded "9:00" > "10:00").
                    if(hourOfDay<=9)
                        MainActivity.this.heureFin = "0" + String.valueOf(hourOfDay);
                    else
                        MainActivity.this.heureFin = String.valueOf(hourOfDay);
                    MainActivity.this.heureFin += ":";
                    if(minutes<=9)
                        MainActivity.this.heureFin+="0"+String.valueOf(minutes);
                    else
                        MainActivity.this.heureFin+=String.valueOf(minutes);
                    TextView timeFinView= (TextView) findViewById(R.id.heure_fin);
                    timeFinView.setText(heureFin);

                }
            });
        }else{
            newFragment.setOnTimeSet(new TimePickerFragment.OnTimeSet() {
                @Override
                public void set(int hourOfDay, int minutes) {
                    if(hourOfDay<=9)
                        MainActivity.this.heureDebut = "0" + String.valueOf(hourOfDay);
                    else
                        MainActivity.this.heureDebut = String.valueOf(hourOfDay);
                    MainActivity.this.heureDebut += ":";
                    if(minutes<=9)
                        MainActivity.this.heureDebut+="0"+String.valueOf(minutes);
                    else
                        MainActivity.this.heureDebut+=String.valueOf(minutes);
                    TextView timeDebutView= (TextView) findViewById(R.id.heure_debut);
                    timeDebutView.setText(heureDebut);

                }
            });
        }
        newFragment.show(getSupportFragmentManager(),"timePicker");
    }
  /**
   * Accepts the range when the end day is later, or when the day is the same and the start time is
   * strictly earlier. Example: "05/03/YYYY" becomes "YYYY/03/05" from substring(6) "YYYY",
   * substring(2,6) "/03/" and substring(0,2) "05".
   */
  private boolean isCorrectDate(){
      if(dateDebut==null || dateFin==null || heureFin==null || heureDebut==null)
          return false;
      // dd/MM/yyyy rearranged to yyyy/MM/dd so that string order matches date order
      String begin=dateDebut.substring(6) + dateDebut.substring(2,6) + dateDebut.substring(0,2);
      String end=dateFin.substring(6)+dateFin.substring(2,6)+dateFin.substring(0,2);
      // Because the first clause already covers begin < end, the second only matters when the
      // dates are equal; identical dates and times give false.
      return begin.compareTo(end) <0 ||
              (begin.compareTo(end) <=0 && heureDebut.compareTo(heureFin) <0);

  }
    /**
     * The view with id debut writes dateDebut, and any other view writes dateFin. The month
     * argument is increased by one before formatting, so year Y, month 0, day 3 becomes "03/01/Y".
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        if(v.getId()==R.id.debut){
            newFragment.setOnDateSet(new DatePickerFragment.OnDateSet() {
                @Override
                public void set(int year, int month, int day) {
                    if(day<=9)
                        MainActivity.this.dateDebut = "0" + String.valueOf(day);
                    else
                        MainActivity.this.dateDebut = String.valueOf(day);
                    MainActivity.this.dateDebut += "/";
                    if(month+1<=9)
                        MainActivity.this.dateDebut+="0"+String.valueOf(month+1);
                    else
                        MainActivity.this.dateDebut+=String.valueOf(month+1);
                    MainActivity.this.dateDebut += "/" + String.valueOf(year);
                    TextView dateDebutView= (TextView) findViewById(R.id.date_debut);
                    // The "Du\n" and "Au\n" prefixes appear only in the labels; the fields keep
                    // the bare date that isCorrectDate slices.
                    dateDebutView.setText("Du\n"+MainActivity.this.dateDebut);
                }
            });

        }else{
            newFragment.setOnDateSet(new DatePickerFragment.OnDateSet() {
                @Override
                public void set(int year, int month, int day) {
                    if(day<=9)
                        MainActivity.this.dateFin = "0" + String.valueOf(day);
                    else
                        MainActivity.this.dateFin = String.valueOf(day);
                    MainActivity.this.dateFin += "/";
                    if(month+1<=9)
                        MainActivity.this.dateFin+="0"+String.valueOf(month+1);
                    else
                        MainActivity.this.dateFin+=String.valueOf(month+1);
                    MainActivity.this.dateFin += "/" + String.valueOf(year);
                    TextView date=(TextView) findViewById(R.id.date_fin);
                    date.setText("Au\n"+MainActivity.this.dateFin);
                }
            });

        }
        newFragment.show(getSupportFragmentManager(),"datePicker");
    }

    /**
     * Supplies FireBaseActivity's snackBarView hook with the main layout's root view.
     */
    @Override
    protected View snackBarView() {
        return findViewById(R.id.main_relativelayout);
    }

    /**
     * Only avec_chauffeur sets 1; every other radio button routed here sets 0.
     */
    public void onRadioButClick(View view) {
        switch (view.getId()){
            case R.id.avec_chauffeur:
                avecChauffeur=1;
                break;
            default:avecChauffeur=0;
        }
    }
    private boolean filledAllFields() {
        RadioGroup chauffeurGroup= (RadioGroup) findViewById(R.id.chauffeur_group);
        // The group is looked up again on each call; the -1 check catches a cleared selection.
        return !(chauffeurGroup==null || chauffeurGroup.getCheckedRadioButtonId()==-1
                || dateDebut==null || dateFin==null
                || heureDebut==null || heureFin==null
                || ville==null);
    }


    /**
     * Builds the city choice in code. The buttons get no explicit ids, and their ids are compared
     * only after they are added to the RadioGroup, which gives id-less children generated ids.
     */
    public void choosePoint(View view) {
        final RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        final RadioButton yaounde=new RadioButton(this);
        final RadioButton douala=new RadioButton(this);
        yaounde.setText(YAOUNDE);
        douala.setText(DOUALA);
        radioGroup.addView(yaounde);
        radioGroup.addView(douala);
        // Zero width with weight 1 splits the row evenly; each button gets its own params object
        // instead of sharing one instance.
        RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        yaounde.setLayoutParams(params);
        params=new RadioGroup.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        douala.setLayoutParams(params);
        // Pre-selects the earlier choice; any stored city other than Yaounde selects Douala.
        if(ville!=null){
            radioGroup.check(ville.equals(YAOUNDE)?yaounde.getId():douala.getId());
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Choisir la ville")
                .setMessage("Veuillez choisir la ville de la reservation")
                .setView(radioGroup)
                .setPositiveButton("Choisir\npoint de départ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button saves the city and then opens the map, passing the
                        // previous point when one exists so the map can start from it.
                        int id= radioGroup.getCheckedRadioButtonId();
                        if(id==-1){
                            Toast.makeText(MainActivity.this, "Vous n'avez pas choisi la ville", Toast.LENGTH_SHORT).show();
                        }else{
                            ville = id == yaounde.getId() ? YAOUNDE : DOUALA;
                            TextView pdd= (TextView) findViewById(R.id.pdd);
                            pdd.setText(ville);
                            Intent intent=new Intent(MainActivity.this,MapBoxActivity.class);
                            if((lat!=-1) && lng!=-1)
                                intent.putExtra(MapBoxActivity.LATLNG_KEY,new double[]{lat,lng});
                            // MAP_POINT is the request code handled in onActivityResult.
                            startActivityForResult(intent,MapBoxActivity.MAP_POINT);
                        }
                    }
                })
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button saves only the city and leaves any stored lat/lng
                        // unchanged.
                        int id= radioGroup.getCheckedRadioButtonId();
                        if(id==-1){
                            Toast.makeText(MainActivity.this, "Vous n'avez pas choisi la ville", Toast.LENGTH_SHORT).show();
                        }else{
                            ville = id == yaounde.getId() ? YAOUNDE : DOUALA;
                            TextView pdd= (TextView) findViewById(R.id.pdd);
                            pdd.setText(ville);
                        }
                    }
                })
        .create()
        .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and request codes other than MAP_POINT, leave lat, lng and the label
        // as they are.
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case MapBoxActivity.MAP_POINT:
                    double gotLatLng[] = data.getDoubleArrayExtra(MapBoxActivity.LATLNG_KEY);
                    // A missing array or one not holding exactly two values is ignored, so a bad
                    // result cannot overwrite the stored point.
                    if (gotLatLng != null && gotLatLng.length == 2) {
                        lat = gotLatLng[0];
                        lng = gotLatLng[1];
                        TextView pdd= (TextView) findViewById(R.id.pdd);
                        String t;
                        // A returned pair of -1 means no point was chosen: lat/lng are reset to -1
                        // and the label goes back to the placeholder; otherwise the label shows
                        // the city name.
                        if(gotLatLng[0]==gotLatLng[1]&&gotLatLng[1]==-1)
                            t=getString(R.string.point_de_depart);
                        else
                            t=ville;
                        pdd.setText(t);
                    }

                    break;
            }
        }

    }
}
