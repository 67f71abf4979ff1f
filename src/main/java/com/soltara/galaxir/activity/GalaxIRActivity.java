/*
 * The Android activity that hosts the game: it builds a GameState, keeps at most one
 * orientation-sensor listener, and publishes itself through a static instance so other code can
 * show toasts and dialogs from any thread and read resources. The lifecycle callbacks drive the
 * game. onPause unregisters the sensor and pauses a running game unless a session is active, and
 * onResume registers the sensor again and hides the system UI. In the multi-room and chat phases,
 * both callbacks also send a presence status to the server. Orientation requests go through
 * setRequestedOrientation, which drops them during play or pause, and configuration changes
 * rebuild the screen for the current phase.
 */
package com.soltara.galaxir.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.soltara.galaxir.BuildType;
import com.soltara.galaxir.dialog.DialogFactory;
import com.soltara.galaxir.sync.ProgressSync;
import com.soltara.galaxir.sync.ScoreSync;
import com.soltara.galaxir.network.BluetoothService;
import com.soltara.galaxir.network.ServerConnection;
import com.soltara.galaxir.network.SharedView;
import com.soltara.galaxir.session.GameSessionHolder;
import com.soltara.galaxir.game.AccelerometerListener;
import com.soltara.galaxir.game.ButtonStyler;
import com.soltara.galaxir.game.GamePhase;
import com.soltara.galaxir.game.GameState;
import com.soltara.galaxir.game.GyroscopeListener;
import com.soltara.galaxir.util.Log;
import com.soltara.galaxir.util.Settings;
import com.soltara.galaxir.util.Settings.SettingKey;
import com.soltara.galaxir.util.ViewFormatter;
import com.soltara.galaxirstar.R;

import java.io.IOException;

public class GalaxIRActivity extends Activity {

    /**
     * Created in onCreate and null before it, which is why setRequestedOrientation and
     * onConfigurationChanged check it for null.
     */
    private GameState game;
    /**
     * The listener currently attached, or null; it is kept across onPause so that onResume can
     * attach the same one again.
     */
    private SensorEventListener sensorListener;
    /**
     * Assigned on every onCreate; all static helpers dereference it, so they throw
     * NullPointerException if called before the first onCreate.
     */
    private static GalaxIRActivity instance;
    /**
     * Cached screen width divided by 480, where 0 means not yet computed; getRatio computes it
     * once and computeRatio overwrites it.
     */
    private static float ratio;
    private float density;
    /**
     * Read from the settings in onCreate, falling back to PRODUCTION when no value is stored.
     */
    private static BuildType environment = BuildType.PRODUCTION;

    /**
     * Dialogs currently shown, keyed by the id passed to showDialogById, so that dismissDialogById
     * can find them later.
     */
    public static SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("savedInstanceState=" + savedInstanceState);
        // Assigned before GameState is built, so getInstance already returns this activity for the
        // rest of onCreate.
        instance = this;
        environment = Settings.getValue(SettingKey.ENVIRONMENT, BuildType.PRODUCTION);
        keepScreenOn();
        density = getResources().getDisplayMetrics().density;
        game = new GameState(this);
        game.setStarted(false);

        // With sensor control off, passing null detaches any earlier listener and leaves
        // sensorListener null, so onResume attaches nothing.
        if (game.isSensorControlEnabled()) {
            registerSensorListener(new AccelerometerListener(this));
        } else {
            registerSensorListener(null);
        }
        ButtonStyler.showMainMenu(this, false);
        // Runs last, after the main menu is shown, and does not block: the sync work happens on
        // its own thread.
        syncGameData(game);
    }

    /**
     * Runs progress sync and then score sync, one after the other, on a new background thread;
     * nothing joins it, so the caller returns at once and the UI thread never waits on them.
     */
    private void syncGameData(final GameState gameState) {
        final Thread syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ProgressSync.sync(gameState);
                ScoreSync.sync(gameState);
            }
        });
        syncThread.start();
    }

    /**
     * Replaces whatever listener is attached with a gyroscope-based one, then asks for portrait;
     * that request is ignored if the phase is already IN_GAME or IN_PAUSE.
     */
    public void startGameSession() {
        registerSensorListener(new GyroscopeListener(this));
        applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Only the game layout forces portrait and closes the soft keyboard opened for
        // SharedView.inputView; every other layout is inflated unchanged.
        if (layoutResID == R.layout.game) {
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (SharedView.inputView != null) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SharedView.inputView.getApplicationWindowToken(), 0);
            }
        }
        // Inflated with a null parent, so the root view's layout parameters come from the window,
        // not from the XML.
        super.setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    /**
     * Decides from raw display size, not from the configuration: 1080x1920 gives portrait,
     * 1920x1080 gives landscape, and equal sides give square.
     */
    public int getOrientationMode() {
        int orientation;
        final Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    public void applyOrientation(final int activityInfoOrientation) {
        // The request may be dropped by the override below, but the screen size and button styles
        // are refreshed either way.
        setRequestedOrientation(activityInfoOrientation);
        game.updateScreenSize(this);
        ButtonStyler.applyStyles();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void applyNavigationBarPadding() {
        // Both paddings start at 0, so the side that no longer has the bar loses its old padding
        // after a rotation; the left and top padding are kept as they are.
        int paddingRight = 0;
        int paddingBottom = 0;
        if (ViewFormatter.isNavigationBarSupported()) {
            if (ViewFormatter.hasNavigationBar((Context) this)) {
                // The navigation bar sits on the right in landscape and at the bottom otherwise
                final boolean isLandscape = getOrientationMode() == Configuration.ORIENTATION_LANDSCAPE;
                final int navigationBarHeight = ViewFormatter.getNavigationBarHeight(this);
                if (isLandscape) {
                    paddingRight = navigationBarHeight;
                }
                if (!isLandscape) {
                    paddingBottom = navigationBarHeight;
                }
                final View content = getWindow().getDecorView().findViewById(android.R.id.content);
                if (content != null) {
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), paddingRight, paddingBottom);
                    content.requestLayout();
                } else {
                    Log.warn("Impossible to found the content view to apply navigation bar padding");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is applied again on every configuration change, because the navigation bar moves
        // between the right side and the bottom.
        if (ViewFormatter.isNavigationBarSupported()) {
            applyNavigationBarPadding();
        }
        // Skipped while the game is null or in IN_GAME, so a running game keeps its layout; every
        // other phase is re-oriented.
        if (game != null && !game.getPhase().equals(GamePhase.IN_GAME)) {
            int orientation;
            // An open hardware keyboard switches to landscape; any other state, including an
            // undefined one, gives portrait.
            if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            applyOrientation(orientation);
            // Rebuild the current screen for the new configuration
            switch (game.getPhase()) {
                case IN_MAIN_MENU:
                    ButtonStyler.showMainMenu(this, ButtonStyler.isMainMenuExpanded());
                    break;
                case IN_SETTINGS:
                    ButtonStyler.showSettings(this);
                    break;
                case IN_MAIN_SETTINGS:
                    ButtonStyler.showMainSettings(this);
                    break;
                case IN_AUTH:
                    ButtonStyler.showAuth(this);
                    break;
                case IN_SOLO_GAME:
                    ButtonStyler.showSoloGame(this);
                    break;
                case IN_REWARDS:
                    ButtonStyler.showRewards(this);
                    break;
            }
            ButtonStyler.applyStyles();
        }
    }

    /**
     * At most one listener is registered. The previous one is always unregistered first, and
     * passing null only unregisters, and onResume then registers none.
     */
    public void registerSensorListener(final SensorEventListener listener) {
        // Every listener, whether accelerometer or gyroscope based, is attached to the default
        // TYPE_ORIENTATION sensor at normal delay.
        final SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null) {
            manager.unregisterListener(sensorListener);
        }
        if (listener != null) {
            final Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Stored even when null, so that a later onResume passes that same value back in.
        sensorListener = listener;
    }

    public static float getRatio() {
        // Lazily filled on first use; an instance and its game must exist by then, because
        // computeRatio reads the game's screen width.
        if (ratio == 0) {
            ratio = computeRatio();
        }
        return ratio;
    }

    public static float computeRatio() {
        // Width is divided by a 480-pixel baseline: a 720-pixel-wide screen gives 1.5 and a
        // 480-pixel one gives 1.0.
        ratio = getInstance().getGame().getScreenWidth() / 480f;
        Log.debug("Ratio=" + ratio);
        return ratio;
    }

    public static GalaxIRActivity getInstance() {
        return instance;
    }

    private void keepScreenOn() {
        // Keeps the display awake while this window is visible; onResume and both fullscreen
        // helpers add the same flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideSystemUi() {
        if (ViewFormatter.isImmersiveSupported()) {
            // Starts from the current visibility bits and only adds flags, each one gated on the
            // API level that introduced it.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public void enterFullscreen() {
        runOnUiThread(new Runnable() {
            public void run() {
                // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it has to be cleared
                // before fullscreen can take effect.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void exitFullscreen() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Setting FLAG_FORCE_NOT_FULLSCREEN shows the decorations again without clearing
                // FLAG_FULLSCREEN, which enterFullscreen relies on clearing.
                getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void showLongToast(final String message) {
        // Posted to the UI thread, so this helper and the short variant can be called from worker
        // threads.
        getInstance().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    public static void showShortToast(final String message) {
        getInstance().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongToastResource(final int stringResourceId) {
        // The text is resolved on the calling thread; only the toast itself is posted to the UI
        // thread.
        showLongToast(instance.getText(stringResourceId).toString());
    }

    public static void showShortToastResource(final int stringResourceId) {
        showShortToast(instance.getText(stringResourceId).toString());
    }

    public static void showDialogById(final int dialogId) {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                // Builds and shows a dialog on the UI thread, then stores it under its id,
                // replacing any reference kept for that id.
                final Dialog dialog = DialogFactory.create(getInstance(), dialogId);
                dialog.show();
                dialogs.put(dialogId, dialog);
            }
        });
    }

    public static void dismissDialogById(final int dialogId) {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                // Does nothing visible when no dialog is stored for the id; the entry is removed
                // either way.
                final Dialog dialog = dialogs.get(dialogId);
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialogs.remove(dialogId);
            }
        });
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        // The item ids 0, 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 0, 0, R.string.menu_restart).setIcon(R.drawable.restart);
        menu.add(0, 1, 0, R.string.menu_pause).setIcon(R.drawable.pause);
        menu.add(0, 2, 0, R.string.menu_main_menu).setIcon(R.drawable.main_menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {// NOSONAR
        switch (item.getItemId()) {
            case 0:
                // The game state is reset before the restart; the multiplayer flag then chooses
                // which restart routine runs.
                game.reset();
                if (game.isMultiplayer()) {
                    ButtonStyler.restartMultiGame();
                } else {
                    ButtonStyler.restartSoloGame();
                }
                break;
            case 1:
                ButtonStyler.pause();
                break;
            case 2:
                // Passes true, which showMainMenu also receives when ButtonStyler reports the menu
                // as expanded.
                ButtonStyler.showMainMenu(this, true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onPrepareOptionsMenu(final Menu menu) {// NOSONAR
        boolean result = false;
        // The menu opens only in IN_GAME or IN_GAME_OVER with no active session; returning false
        // keeps it hidden.
        if (game.getPhase().equals(GamePhase.IN_GAME) || game.getPhase().equals(GamePhase.IN_GAME)
                || game.getPhase().equals(GamePhase.IN_GAME_OVER)) {
            if (!GameSessionHolder.getInstance().isActive()) {
                result = super.onPrepareOptionsMenu(menu);
            }
        }
        return result;
    }

    public void openAuthorPage() {
        // Opens the store search through ACTION_VIEW, launched from the static instance.
        final Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getInstance().startActivity(intent);
    }

    public void openAppPage() {
        final Uri uri = Uri.parse("market://details?id=com.soltara.galaxirstar");
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back never reaches super, so the default finish-on-back does not run;
        // ButtonStyler.handleBack decides the navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ButtonStyler.handleBack(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
        Log.debug("");
        // The sensor listener stops while the activity is not in front; onResume registers it again.
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        // Only the multi-room and chat phases report presence; all other phases skip the server.
        switch (game.getPhase()) {
            case IN_MULTI_ROOM:
            case IN_CHAT:
                // Tell the server the player is away
                try {
                    ServerConnection.getInstance().send("12;" + game.getPlayerId() + ";1");
                } catch (final IOException e) {
                    Log.error("onPause()  impossible to send status", e);
                }
                break;
        }
        // Only a game in IN_GAME is touched here: the pause label text is set, and the game is
        // paused unless a session is active.
        if (!game.getPhase().equals(GamePhase.IN_MAIN_MENU)) {
            if (game.getPhase().equals(GamePhase.IN_GAME)) {
                final TextView tv = (TextView) findViewById(R.id.tvPause);
                if (tv != null) {
                    tv.setText(getText(R.string.pause1));
                }
                if (!GameSessionHolder.getInstance().isActive()) {
                    ButtonStyler.pause();
                }
            }
        }
        super.onPause();
    }

    private void handleBluetoothResult(final int resultCode) {
        // Dialog 9 is dismissed for every result code; only RESULT_OK and RESULT_CANCELED then
        // show a toast.
        dismissDialogById(9);

        if (resultCode == Activity.RESULT_OK) {
            showShortToastResource(R.string.bt_enabled);
            ButtonStyler.showBluetoothMenu(this);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            showShortToastResource(R.string.bt_not_enabled);
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 1 goes to a new ImageResultHandler, 2 to the Bluetooth enable result, and 3 to
        // the device picker; any other code is ignored.
        switch (requestCode) {
            case 1:
                final ImageResultHandler imageHandler = new ImageResultHandler(this);
                imageHandler.handleResult(resultCode, data);
                break;
            case 2:
                handleBluetoothResult(resultCode);
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // On success the picked device's address is read from the result extras, and
                    // the Bluetooth service connects to it.
                    final String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    BluetoothService.connect(address);
                } else {
                    // On cancel the service is stopped, set to mode 0, and the Bluetooth menu is
                    // shown again.
                    BluetoothService.stop();
                    BluetoothService.setMode(0);
                    ButtonStyler.showBluetoothMenu(this);
                }
                break;
        }
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Log.debug("");
        // Replaces the stored intent, so the deep-link extra checked in onResume comes from the
        // newest intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("");
        // Re-attaches the listener that onPause detached; because registration detaches first,
        // calling this while it is attached is harmless, and a null value attaches nothing.
        registerSensorListener(sensorListener);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (ViewFormatter.isImmersiveSupported()) {
            hideSystemUi();
        }
        switch (game.getPhase()) {
            case IN_MULTI_ROOM:
            case IN_CHAT:
                // Tell the server the player is back
                try {
                    ServerConnection.getInstance().send("12;" + game.getPlayerId() + ";0");
                } catch (final IOException e) {
                    Log.error("onResume()  impossible to send status", e);
                }
                break;
        }
        if (getIntent().getBooleanExtra("extraDeepLinkIncomingPlayerNotif", false)) {
            // In any other phase the extra is left in place, so the next resume checks it again.
            if (GamePhase.IN_PAUSE.equals(game.getPhase()) || GamePhase.IN_MAIN_MENU.equals(game.getPhase()) || GamePhase.IN_MULTI_ROOM.equals(game.getPhase())) {
                ButtonStyler.showIncomingPlayer(this);
                // Shown once: a later resume does not open it again.
                getIntent().removeExtra("extraDeepLinkIncomingPlayerNotif");
            }
        }
    }

    protected void onStop() {
        super.onStop();
        Log.debug("");
        // Pauses the game unless a session is active.
        if (!GameSessionHolder.getInstance().isActive()) {
            ButtonStyler.pause();
        }
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public GameState getGame() {
        return game;
    }

    public void finish() {
        super.finish();
        // Detaches the sensor listener and clears the stored reference, so the sensor no longer
        // feeds the finished activity.
        registerSensorListener(null);
    }

    public void setRequestedOrientation(final int requestedOrientation) {
        if (game != null) {
            // While the phase is IN_GAME or IN_PAUSE every request is dropped; with no game yet,
            // as at the start of onCreate, requests pass straight through.
            if (!game.getPhase().equals(GamePhase.IN_GAME)) {
                if (!game.getPhase().equals(GamePhase.IN_PAUSE)) {
                    super.setRequestedOrientation(requestedOrientation);
                }
            }
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    public static String[] getStringArrayResource(final int resourceId) {
        // These static accessors and getCurrentGame all dereference the instance set in onCreate.
        return instance.getResources().getStringArray(resourceId);
    }

    public static String getStringResource(final int resourceId) {
        return instance.getResources().getString(resourceId);
    }

    public static GameState getCurrentGame() {
        return instance.getGame();
    }

    public static BuildType getBuildType() {
        return environment;
    }

    public void vibrate2() {
        final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 milliseconds through the system vibrator service.
        v.vibrate(500);
    }
}
