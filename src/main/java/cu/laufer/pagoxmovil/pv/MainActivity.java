/*
 * Sets up the main screen of an SMS-based payment tally. onCreate applies the saved theme, runs
 * root, emulator, debuggable and signing-certificate checks, binds the views, wires listeners and
 * then calls checkSmsPermission. When READ_SMS is granted, checkSmsPermission enqueues a one-time
 * license worker, builds the list once and posts a delayed check. Otherwise a dialog that cannot
 * be dismissed explains the request first. loadSmsByDate observes a Room query over the Sms table
 * for a given date. The shared mainHandler posts permissionRunnable on each resume while the
 * permission holds and drops it on pause.
 */
package cu.laufer.pagoxmovil.pv;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.InvalidationTracker;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import v4.ActionRunnable;
import v4.BackCallback;
import v4.ButtonClickListener;
import v4.DialogClickListener;
import v4.HiddenTextWatcher;
import v4.LoadRunnable;
import v4.ResultCallback;
import v4.ShareClickListener;

import sms.SmsQueryFunction;

import y4.RootCheck;

import z4.SmsAdapter;
import z4.SmsViewModel;

/**
 * Most state lives in public fields, reachable by the listener, callback and runnable objects that
 * are each handed this activity.
 */
public class MainActivity extends AppCompatActivity {

    // Contexto de la aplicación para acceder desde cualquier actividad
    public static Context instance;

    public SmsViewModel viewModel;
    public TextView dateText;
    public TextView hiddenText;
    public TextView totalText;

    public SmsAdapter adapter;
    public RecyclerView smsRecycler;

    public EditText cashPaymentEdit;

    public Button exportPdfButton;

    public Button selectDateButton;

    public ImageView cashButton;
    public ImageView cashEraseButton;
    public ImageView cashCancelButton;

    public SwipeRefreshLayout swipeRefresh;

    public ActionBar actionBar;

    /**
     * The day currently in use; month is stored 1-based by initDateAndList.
     */
    public int year, day, month;

    /**
     * Makes initDateAndList build the adapter and list only once per activity instance, even when
     * checkSmsPermission runs again.
     */
    public boolean listLoaded = false;

    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Set when the 500 ms delayed check is posted, so a second granted call to checkSmsPermission
     * does not post it again.
     */
    public boolean delayedCheckScheduled = false;

    /**
     * onPause removes only permissionRunnable from this handler, while onDestroy clears every
     * pending callback and message on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Boxed values starting at zero; compare them with equals, since == on Double or Long compares
     * object identity.
     */
    public Double total = Double.valueOf(0d);
    public Double subtotal = Double.valueOf(0d);
    public Long lastTimestamp = Long.valueOf(0L);

    public ProgressBar readProgress;

    public Boolean enabled = false;

    public Button freeButton;
    public Toast toast;

    public String strtituloapp = "x" ;
    public String themeColor = "blue";

    public ImageView gmailButton;
    public ImageView whatsappButton;

    public ActionRunnable permissionRunnable;

    public BackCallback backCallback;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // APLICAR TEMA SEGÚN PREFERENCIA
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The theme has to be chosen before super.onCreate and setContentView, because setTheme
        // only affects views inflated after it.
        themeColor = prefs.getString("theme_color", "blue");

        // Only the exact stored string pink selects the pink theme; blue, a missing key or any
        // other value gets the default theme.
        if (themeColor.equals("pink")) {
            setTheme(R.style.Theme_PagoxMovilPV_Pink);
        } else {
            setTheme(R.style.Theme_PagoxMovilPV);
        }

        super.onCreate(savedInstanceState);

        // FORZAR LAYOUT VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        setSupportActionBar(findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();

        // Contexto de la aplicación para acceder desde cualquier actividad
        instance = getApplicationContext();
        Context applicationContext = getApplicationContext();

        // Huella SHA-256 esperada del certificado de firma: última línea de res/raw/dos
        String expectedSignature = "x";
        // Reads the raw resource to the end and keeps only its last line, trimmed; any read error
        // leaves the default value in place.
        try {
            InputStream stream = instance.getResources().openRawResource(R.raw.dos);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = "";
            while (reader.ready()) {
                line = reader.readLine().trim();
            }
            stream.close();
            expectedSignature = line.trim();
        } catch (Exception e) {
            // Si no se puede leer, se mantiene el valor por defecto
        }
        Context appContext = applicationContext.getApplicationContext();

        // PROTECCIÓN: Evitar capturas de pantalla y grabación de pantalla
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_SECURE,
                android.view.WindowManager.LayoutParams.FLAG_SECURE
        );// DETECCIONES BÁSICAS
        boolean isRooteado = RootCheck.isRooted();
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String hardware = Build.HARDWARE;
        String fingerprint = Build.FINGERPRINT;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // A single match on any field is enough, for example HARDWARE equal to ranchu or a
        // FINGERPRINT starting with generic; null fields are skipped rather than throwing.
        boolean isEmulador = product != null && (product.contains("sdk") || product.contains("emulator"))
                || model != null && (model.contains("Emulator") || model.contains("Android SDK built for x86"))
                || hardware != null && (hardware.contains("goldfish") || hardware.contains("ranchu"))
                || fingerprint != null && fingerprint.startsWith("generic")
                || manufacturer != null && manufacturer.contains("Genymotion")
                || brand != null && brand.startsWith("generic");
        boolean isDepuracion;
        try {
            // Tests the FLAG_DEBUGGABLE bit of this app's own ApplicationInfo flags; if reading
            // them throws, the app counts as not debuggable.
            isDepuracion = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            isDepuracion = false;
        }

        // Written at error level so the three results appear even when lower log levels are
        // filtered out.
        Log.e("Basic", "RootCheck "+isRooteado+" EmulatorCheck "+isEmulador+" DebugCheck "+isDepuracion);

        // El emulador solo se registra en el log; root o depuración cierran la actividad
        if (isRooteado || isDepuracion) {
            // Cerrar la aplicación
            finish();
            return;
        }

        // Comprobar que la app está firmada con el certificado esperado
        boolean projectOK;
        // Each signing certificate is hashed with SHA-256 and Base64-encoded without line
        // wrapping, and one match is enough to pass. Any exception, such as an unknown algorithm
        // or package, fails the check.
        if (expectedSignature != null && !expectedSignature.isEmpty()) {
            projectOK = false;
            try {
                for (Signature signature : appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                    // A new digest per certificate keeps each hash independent of the certificates
                    // before it.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(signature.toByteArray());
                    if (Base64.encodeToString(digest.digest(), Base64.NO_WRAP).equals(expectedSignature)) {
                        projectOK = true;
                        break;
                    }
                }
            } catch (Exception e) {
                projectOK = false;
            }
        } else {
            // With no expected value to compare against, the signature check is skipped and
            // treated as passed.
            projectOK = true;
        }
        if (!projectOK) {
            finish();
        }

        // Registrar el launcher antes de que la actividad arranque
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new ResultCallback(this, 4));

        // Toolbar
        setSupportActionBar(findViewById(R.id.toolbar));
        // The toolbar is set again and actionBar is reassigned to the current action bar.
        actionBar = getSupportActionBar();
        dateText = findViewById(R.id.tvFecha);
        hiddenText = findViewById(R.id.tvoculto);
        cashPaymentEdit = findViewById(R.id.editpagoefectivo);
        cashButton = findViewById(R.id.btnefectivo);
        cashEraseButton = findViewById(R.id.btnefectivoborra);
        cashCancelButton = findViewById(R.id.btnefectivocancelar);
        totalText = findViewById(R.id.tvTotal);
        smsRecycler = findViewById(R.id.recyclerSms);
        readProgress = findViewById(R.id.progressLectura);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        exportPdfButton = findViewById(R.id.btnExportPdf);
        selectDateButton = findViewById(R.id.btnSeleccionarFecha);
        freeButton = findViewById(R.id.btn_free);
        gmailButton = findViewById(R.id.IBGmail);
        whatsappButton = findViewById(R.id.IBWhatapp);

        // This is set before the watcher is attached, so the initial zero does not trigger
        // HiddenTextWatcher.
        hiddenText.setText("0");

        // The provider is scoped to this activity, so the same SmsViewModel is returned again
        // after recreate() for a theme change.
        viewModel = new ViewModelProvider(this).get(SmsViewModel.class);

        //TITULO VERSION DE LA APP Y TOOLBAR
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_launcher);
        strtituloapp =  getString(R.string.version_de_pruebas);
        actionBar.setTitle(strtituloapp.toUpperCase());

        hiddenText.addTextChangedListener(new HiddenTextWatcher(this));
        // Each listener gets a distinct integer together with the activity, 0 to 5 for the buttons
        // and 0 or 1 for sharing, so one class serves several views.
        cashCancelButton.setOnClickListener(new ButtonClickListener(this, 0));
        cashEraseButton.setOnClickListener(new ButtonClickListener(this, 1));
        cashButton.setOnClickListener(new ButtonClickListener(this, 2));
        exportPdfButton.setOnClickListener(new ButtonClickListener(this, 3));
        selectDateButton.setOnClickListener(new ButtonClickListener(this, 4));
        freeButton.setOnClickListener(new ButtonClickListener(this, 5));
        whatsappButton.setOnClickListener(new ShareClickListener(0));
        gmailButton.setOnClickListener(new ShareClickListener(1));
        // Pull-to-refresh goes through ResultCallback with code 0; the permission launcher and the
        // later observers use codes 4, 3 and 5.
        swipeRefresh.setOnRefreshListener(new ResultCallback(this, 0));

        freeButton.setVisibility(View.VISIBLE);
        String versionText;
        try {
            // Joins the current year with the package versionCode. For example, a versionCode of 7
            // gives Versión <year>.7, and the button then shows ¡¡ VERSIÓN <year>.7 !!.
            versionText = "Versión " + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR) + "."
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package is not expected to fail; if it does, onCreate
            // throws instead of continuing without a label.
            throw new RuntimeException(e);
        }
        freeButton.setText("¡¡ " + versionText.toUpperCase() + " !!");

        Log.d("MAINACTIVITY","Verificando permisos SMS...");

        // Verificar permisos ANTES de hacer cualquier operación con SMS
        checkSmsPermission();

        // Must exist before onResume posts it; onResume only follows a completed onCreate, so
        // creating it here is enough.
        permissionRunnable = new ActionRunnable(this, 0);
        // CONFIGURAR BACK HANDLER
        backCallback = new BackCallback(this);
        // Passing this activity as lifecycle owner removes the callback automatically when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflar el menú
        getMenuInflater().inflate(R.menu.main, menu);

        // Actualizar el texto del ítem según el tema actual
        MenuItem themeItem = menu.findItem(R.id.action_toggle_theme);
        // The item is labelled with the theme the user would switch to, not the one in use.
        if (themeColor.equals("blue")) {
            themeItem.setTitle("Cambiar a Rosa");
        } else {
            themeItem.setTitle("Cambiar a Azul");
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Manejar clics en menú
        int id = item.getItemId();
        // apply() updates the in-memory preferences at once, so the onCreate run by recreate()
        // already reads the new color. The menu title flips too, because onCreateOptionsMenu reads
        // themeColor.
        if (id == R.id.action_toggle_theme) {
            // Cambiar tema
            SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            if (themeColor.equals("blue")) {
                themeColor = "pink";
                prefs.edit().putString("theme_color", "pink").apply();
            } else {
                themeColor = "blue";
                prefs.edit().putString("theme_color", "blue").apply();
            }
            // Recrear la actividad para aplicar el tema
            recreate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message queued on mainHandler, so none of them
        // runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only permissionRunnable is dropped; onResume posts it again if the permission is still
        // granted.
        mainHandler.removeCallbacks(permissionRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate and the return from a
        // system permission screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            mainHandler.post(permissionRunnable);
        }
    }

    public final void enqueueLicenseWorker() {
        // The progress bar is shown before enqueueing; hiding it is left to the work-info
        // observer.
        readProgress.setVisibility(View.VISIBLE);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SmsdelicenciaWorker.class).build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueue(request);

        // The observer is tied to this activity's lifecycle, so ResultCallback code 3 stops
        // receiving WorkInfo updates once the activity is destroyed.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(this, new ResultCallback(this, 3));

    }

    public final void initDateAndList() {
        // The first call wins; later calls return without touching the adapter or the stored date.
        if (this.listLoaded) {
            return;
        }
        this.listLoaded = true;
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so March comes back as 2 and is stored as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        SmsAdapter smsAdapter = new SmsAdapter(this, new ArrayList<>());
        this.adapter = smsAdapter;
        smsRecycler.setLayoutManager(new LinearLayoutManager(this));
        smsRecycler.setAdapter(smsAdapter);
        smsRecycler.setVisibility(View.VISIBLE);
        // Posting to the view's queue makes ActionRunnable code 3 run after this setup has
        // returned.
        smsRecycler.post(new ActionRunnable(this, 3));
    }

    public final void loadDataAsync(int day, int month, int year) {
        // PROTECCIÓN ADICIONAL: Verificar si viewModel sigue siendo válido
        if (viewModel == null) {
            return;
        }

        // Each call starts its own background thread, so the date load does not block the main
        // thread.
        new Thread(new LoadRunnable(this, day, month, year)).start();
    }

    public final void loadSmsByDate(int day, int month, int year) {
        // Consulta observable sobre la tabla "Sms" para la fecha indicada
        InvalidationTracker tracker = viewModel.repository.dao.database
                .getInvalidationTracker();
        String[] tables = {"Sms"};
        // The LiveData reruns this query whenever Room marks the Sms table as changed, and
        // delivers each result to ResultCallback code 5.
        SmsQueryFunction smsQueryFunction = new SmsQueryFunction(day, month, year, 1);
        // Each call adds a new observer; earlier ones stay registered until the activity is
        // destroyed.
        tracker.createLiveData(tables, false, smsQueryFunction).observe(this, new ResultCallback(this, 5));
    }

    public final void checkSmsPermission() {
        // DIÁLOGO DESCRIPTIVO Y MOTIVADOR ANTES DE PEDIR EL PERMISO
        int permiso = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        if (permiso == PackageManager.PERMISSION_GRANTED) {
            Log.d("MAINACTIVITY","Permisos SMS ya concedidos");
            // When the permission is granted, the license worker is enqueued first, then the list
            // is built once, then the delayed check is scheduled at most once.
            enqueueLicenseWorker();
            initDateAndList();
            if (delayedCheckScheduled) {
                return;
            }
            delayedCheckScheduled = true;
            // The delayed check uses its own Handler rather than mainHandler, so onDestroy's
            // cleanup does not remove it.
            new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(this, 2), 500);
        } else {
                // setCancelable(false) means back or an outside tap cannot dismiss the dialog, so
                // the user must choose Permitir, which is routed to ActionRunnable code 1, or
                // Cancelar.
                ActionRunnable listener = new ActionRunnable(this, 1);
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("¿PERMITIR ACCESO A LOS MENSAJES SMS?")
                        .setMessage(
                                "Pagos en Línea necesita acceder a tus mensajes SMS en PAGOxMOVIL para:\n\n" +
                                "• Leer los comprobantes de pago oficiales\n" +
                                "• Verificar automáticamente la licencia\n" +
                                "• Calcular tus totales diarios\n\n" +
                                "\u26a0\ufe0f Tu privacidad es importante: NO leemos ni almacenamos otros mensajes."
                        )
                        .setPositiveButton("Permitir", new DialogClickListener(5, listener))
                        .setNegativeButton("Cancelar", new DialogClickListener(3, this))
                        .setCancelable(false)
                        .show();

        }
    }

}
