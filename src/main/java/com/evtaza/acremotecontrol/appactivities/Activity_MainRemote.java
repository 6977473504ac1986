/*
 * Drives an air-conditioner remote screen. onCreate loads a remote definition as a JSONObject,
 * sets up the infrared transmitter and fills the fan and swing lists. onClick then routes each
 * button press to the power, temperature, fan or swing handlers. Each handler picks one of four
 * key schemes from the keys the definition has ("raw" with "type", "raw" alone, "json", or none of
 * these). It then sends either a comma-separated raw pattern through sendRawSignal or a named
 * entry through sendKeyCommand and sendCodeCommand. The handlers share the temperature, fan and
 * swing indices and the powerOn flag, and every click also feeds the counter that decides when an
 * interstitial ad is shown.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.infrared.core.InfraredManager;
import com.infrared.core.log.IrLogger;
import com.infrared.core.pattern.CommandBuilder;
import com.infrared.core.pattern.PatternType;
import com.infrared.core.pattern.SignalPattern;
import com.infrared.core.transmit.IrSignal;
import com.infrared.core.transmit.TransmitterType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.evtaza.acremotecontrol.R;
import com.evtaza.acremotecontrol.RemoteLoader;
import com.evtaza.acremotecontrol.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MainRemote extends AppCompatActivity {
	int testNumber;
	String remoteFileName;

	Vibrator vibrator;
	private InfraredManager irController;
	CommandBuilder commandBuilder;

	private TextView speedText;
	private TextView temperatureView;
	private LinearLayout stateLayout;

	/**
	 * Holds the position in fanSpeeds for raw-with-type remotes. For the other schemes it is a
	 * step counter where 1 to 4 mean Low, Medium, High and Auto, and it drops back to 0 after
	 * Auto.
	 */
	private int fanIndex = 0;
	/**
	 * Holds the position in swingModes for raw-with-type remotes. For the other schemes it counts
	 * 1 and 2 and then drops back to 0.
	 */
	private int swingIndex = 0;


	/**
	 * Shown temperature; it starts at 24 and every power-on sets it back to 24. It is clamped to
	 * minTemp..maxTemp for raw-with-type remotes and to 18..30 for the other schemes.
	 */
	private int temperature = 24;
	JSONObject remoteConfig = null;
	/**
	 * Fan part of json-scheme keys. Together with modePrefix and temperatureCode it forms keys
	 * such as "C24F1", where F1 is set for Fan Low.
	 */
	String fanCode = "F1";
	/**
	 * Names of fan entries in a raw-with-type definition whose values are non-empty, kept in the
	 * order Auto, Low, Medium, High. Each name is also the key of its raw pattern in remoteConfig.
	 */
	ArrayList<String> fanSpeeds = new ArrayList<String>();
	/**
	 * Carrier frequency used only by sendRawSignal; coded commands carry their own frequency in
	 * their first field.
	 */
	private int carrierFrequency = 40000;
	/**
	 * maxTemp and minTemp are overwritten from "max Temp" and "min Temp" only for raw-with-type
	 * definitions. The other schemes use fixed bounds of 18 and 30.
	 */
	int maxTemp=30;
	int minTemp=18;
	String modePrefix="C";
	ArrayList<String> modes = new ArrayList<>();
	/**
	 * The power button toggles this flag, and onClick lets the temperature, fan and swing buttons
	 * act only while it is true.
	 */
	Boolean powerOn=false;
	/**
	 * Same as fanSpeeds, but for swing entries, ordered auto, up, middle, down.
	 */
	ArrayList<String> swingModes = new ArrayList<>();
	/**
	 * Temperature part of json-scheme keys. Only power-on and the json branches of TempUp and
	 * TempDown change it, and those branches keep it within 18..30.
	 */
	int temperatureCode=24;
	/**
	 * Clicks counted toward the ad. maybeShowAd stops incrementing it at 5, and only the runnable
	 * that actually shows the ad sets it back to 0.
	 */
	private int clickCount = 0;

	private InterstitialAd interstitialAd;
	private LoadingDialog.Builder loadingDialog;
	private Handler handler;
	private Runnable adRunnable;
	/**
	 * True while a delayed ad display is scheduled, so clicks in that window do not stack extra
	 * dialogs or runnables.
	 */
	private boolean adPending = false;

	/**
	 * Vibrates first, then removes spaces and parses the comma-separated numbers; for example
	 * "9000, 4500,560" becomes [9000, 4500, 560], sent at carrierFrequency. A non-numeric field
	 * throws NumberFormatException, which is caught and printed. In that case nothing is
	 * transmitted, although the vibration has already happened.
	 */
	private void sendRawSignal(String signalString) {
		try{
			vibrator.vibrate(50);
			signalString=signalString.replace(" ", "");
			String[] splitCode = signalString.split(",");
			int[] newPattern = new int[splitCode.length];
			for (int i = 0; i < splitCode.length; i++) {
				newPattern[i] = Integer.parseInt(splitCode[i]);
			}

			irController.transmit(new IrSignal(carrierFrequency, newPattern));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks up key in remoteConfig and passes its value to sendCodeCommand. A null config, a
	 * missing key or an empty value sends nothing and skips the vibration, and any JSON error is
	 * caught and printed.
	 */
	private void sendKeyCommand(String key) {
		try {
			if (remoteConfig != null) {
				if (remoteConfig.has(key)) {
					if (!remoteConfig.getString(key).equalsIgnoreCase("")) {
						vibrator.vibrate(50);
						sendCodeCommand(remoteConfig.getString(key));
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void sendCodeCommand(String codeString) {
		try {
			// Values starting with "0000 " are rewritten by RemoteLoader.buildCodeString before
			// splitting. Any other value must already be comma-separated integers with the
			// frequency first, because spaces are not stripped here.
			if (codeString.startsWith("0000 ")) {
				codeString = RemoteLoader.buildCodeString(codeString);
			}

			String[] splitCode = codeString.split(",");

			// The first value is passed on its own, the rest forms the pattern
			List<String> signalPattern = new ArrayList<>();
			for (int i = 0; i < splitCode.length; i++) {
				if (i != 0) {
					signalPattern.add(splitCode[i]);
				}
			}


			// The first field is the carrier frequency and the rest is the pattern in carrier
			// cycles, e.g. "38000,10,20" gives 38000 Hz and pattern [10, 20].
			int txFrequency = Integer.parseInt(splitCode[0]);
			String[] patternArray = signalPattern.toArray(new String[signalPattern.size()]);

			int[] newPattern = new int[patternArray.length];
			for (int i = 0; i < patternArray.length; i++) {
				newPattern[i] = Integer.parseInt(patternArray[i]);
			}

			// The pattern is tagged as carrier cycles and passed through commandBuilder before
			// transmit. onCreate built commandBuilder with the same transmitter type it gave
			// irController.
			irController.transmit(commandBuilder.build(new SignalPattern(PatternType.Cycles, txFrequency, newPattern)));

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Steps the fan setting and updates speedText, and returns silently when there is no config.
	 * Raw-with-type remotes cycle through fanSpeeds: with all four speeds listed and fanIndex 3
	 * (High), the next press wraps to 0 and sends the "Fan Auto" pattern. If fanSpeeds is empty,
	 * get(0) throws and the catch swallows it. The other schemes count 1 to 4 for Low, Medium,
	 * High and Auto.
	 */
	public void Fan(View v) {
		try {
			if (remoteConfig == null) {
				return;
			}

			// The order of these checks matters: any definition with "raw" is handled by the first
			// two branches, even if it also has "json".
			if (remoteConfig.has("raw") && remoteConfig.has("type")) {
				fanIndex++;
				if (fanIndex > fanSpeeds.size() - 1) {
					fanIndex = 0;
				}
				sendRawSignal(remoteConfig.getString(fanSpeeds.get(fanIndex)));
				speedText.setText(fanSpeeds.get(fanIndex));

			} else if (remoteConfig.has("raw") && !remoteConfig.has("type")) {
				fanIndex++;
				if (fanIndex == 1) {
					sendKeyCommand("Fan Low");
					speedText.setText("Fan Low");
				}
				if (fanIndex == 2) {
					sendKeyCommand("Fan Medium");
					speedText.setText("Fan Medium");
				}
				if (fanIndex == 3) {
					sendKeyCommand("Fan High");
					speedText.setText("Fan High");
				}
				if (fanIndex == 4) {
					sendKeyCommand("Fan Auto");
					speedText.setText("Fan Auto");
					fanIndex = 0;
				}
			} else if(remoteConfig.has("json"))
			{
				// The json scheme resends the whole state key with the new fanCode; with
				// temperatureCode 24, step 2 sends "C24F2".
				fanIndex++;
				if (fanIndex == 1) {
					fanCode="F1";
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					speedText.setText("Fan Low");
				}
				if (fanIndex == 2) {
					fanCode="F2";
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					speedText.setText("Fan Medium");
				}
				if (fanIndex == 3) {
					fanCode="F3";
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					speedText.setText("Fan High");
				}
				if (fanIndex == 4) {
					fanCode="F4";
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					speedText.setText("Fan Auto");
					fanIndex = 0;
				}
			}  else {
				fanIndex++;
				if (fanIndex == 1) {
					sendKeyCommand("Fan Low");
					speedText.setText("Fan Low");
				}
				if (fanIndex == 2) {
					sendKeyCommand("Fan Medium");
					speedText.setText("Fan Medium");
				}
				if (fanIndex == 3) {
					sendKeyCommand("Fan High");
					speedText.setText("Fan High");
				}
				if (fanIndex == 4) {
					sendKeyCommand("Fan Auto");
					speedText.setText("Fan Auto");
					fanIndex = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps the swing setting without changing any label. Raw-with-type remotes cycle swingIndex
	 * through swingModes the same way Fan does. "raw"-only remotes alternate "Swing Off" and
	 * "Swing On", and every other definition, json ones included, alternates "Swing 1" and "Swing
	 * 2".
	 */
	public void Swing(View v) {
		try {
			if (remoteConfig == null) {
				return;
			}

			if (remoteConfig.has("raw") && remoteConfig.has("type")) {
				swingIndex++;
				if (swingIndex > swingModes.size() - 1) {
					swingIndex = 0;
				}

				sendRawSignal(remoteConfig.getString(swingModes.get(swingIndex)));

			} else if (remoteConfig.has("raw") && !remoteConfig.has("type")) {
				swingIndex++;
				if (swingIndex == 1) {
					sendKeyCommand("Swing Off");

				}
				if (swingIndex == 2) {
					sendKeyCommand("Swing On");
					swingIndex = 0;
				}

			}  else {
				swingIndex++;
				if (swingIndex == 1) {
					sendKeyCommand("Swing 1");

				}
				if (swingIndex == 2) {
					sendKeyCommand("Swing 2");
					swingIndex = 0;

				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowers temperature by one and sends the command for the current scheme. Raw-with-type
	 * remotes clamp at minTemp and send the raw entry "Temp N", so a press at the bound sends the
	 * same entry again. "raw"-only remotes send "Temp Down" before counting, so the command goes
	 * out even when the display already shows 18. The json and fallback branches clamp at 18 and
	 * send only for values 18 to 30.
	 */
	public void TempDown(View v) {
		try {
			if (remoteConfig == null) {
				return;
			}

			if (remoteConfig.has("raw") && remoteConfig.has("type")) {
				temperature--;
				// Using <= instead of < holds the value at minTemp: with minTemp 16 and
				// temperature 16, a press gives 15, which is raised back to 16, and "Temp 16" is
				// sent again.
				if(temperature<=minTemp){
					temperature=minTemp;
				}
				sendRawSignal(remoteConfig.getString("Temp " + temperature));
				temperatureView.setText(temperature+"° C");

			} else if (remoteConfig.has("raw") && !remoteConfig.has("type")) {

				sendKeyCommand("Temp Down");
				temperature--;

				// 17 is the first value below the fixed lower bound, so a press at 18 lands back
				// on 18 and the label is simply rewritten.
				if (temperature <= 17) {
					temperature = 18;
				}
				if (temperature == 18) {

					temperatureView.setText("18° C");
				}
				if (temperature == 19) {
					temperatureView.setText("19° C");
				}
				if (temperature == 20) {

					temperatureView.setText("20° C");
				}
				if (temperature == 21) {
					temperatureView.setText("21° C");
				}
				if (temperature == 22) {

					temperatureView.setText("22° C");
				}
				if (temperature == 23) {

					temperatureView.setText("23° C");
				}
				if (temperature == 24) {

					temperatureView.setText("24° C");
				}
				if (temperature == 25) {

					temperatureView.setText("25° C");
				}
				if (temperature == 26) {

					temperatureView.setText("26° C");
				}
				if (temperature == 27) {

					temperatureView.setText("27° C");
				}
				if (temperature == 28) {

					temperatureView.setText("28° C");
				}
				if (temperature == 29) {

					temperatureView.setText("29° C");
				}
				if (temperature == 30) {

					temperatureView.setText("30° C");
				}

			} else if(remoteConfig.has("json"))
			{
				temperature--;
				if (temperature <= 17) {
					temperature = 18;
				}
				if (temperature == 18) {
					// temperatureCode follows temperature only in these branches. Stepping down
					// from 21 with fanCode F1 therefore sends "C20F1".
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("18° C");
				}
				if (temperature == 19) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("19° C");
				}
				if (temperature == 20) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("20° C");
				}
				if (temperature == 21) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("21° C");
				}
				if (temperature == 22) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("22° C");
				}
				if (temperature == 23) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("23° C");
				}
				if (temperature == 24) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("24° C");
				}
				if (temperature == 25) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("25° C");
				}
				if (temperature == 26) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("26° C");
				}
				if (temperature == 27) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("27° C");
				}
				if (temperature == 28) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("28° C");
				}
				if (temperature == 29) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("29° C");
				}
				if (temperature == 30) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("30° C");
				}
			}
			else {
				temperature--;

				if (temperature <= 17) {
					temperature = 18;
				}
				if (temperature == 18) {
					sendKeyCommand("Cool Temp 18");
					temperatureView.setText("18° C");
				}
				if (temperature == 19) {
					sendKeyCommand("Cool Temp 19");
					temperatureView.setText("19° C");
				}
				if (temperature == 20) {
					sendKeyCommand("Cool Temp 20");
					temperatureView.setText("20° C");
				}
				if (temperature == 21) {
					sendKeyCommand("Cool Temp 21");
					temperatureView.setText("21° C");
				}
				if (temperature == 22) {
					sendKeyCommand("Cool Temp 22");
					temperatureView.setText("22° C");
				}
				if (temperature == 23) {
					sendKeyCommand("Cool Temp 23");
					temperatureView.setText("23° C");
				}
				if (temperature == 24) {
					sendKeyCommand("Cool Temp 24");
					temperatureView.setText("24° C");
				}
				if (temperature == 25) {
					sendKeyCommand("Cool Temp 25");
					temperatureView.setText("25° C");
				}
				if (temperature == 26) {
					sendKeyCommand("Cool Temp 26");
					temperatureView.setText("26° C");
				}
				if (temperature == 27) {
					sendKeyCommand("Cool Temp 27");
					temperatureView.setText("27° C");
				}
				if (temperature == 28) {
					sendKeyCommand("Cool Temp 28");
					temperatureView.setText("28° C");
				}
				if (temperature == 29) {
					sendKeyCommand("Cool Temp 29");
					temperatureView.setText("29° C");
				}
				if (temperature == 30) {
					sendKeyCommand("Cool Temp 30");
					temperatureView.setText("30° C");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirror of TempDown with an upper bound. In the "raw"-only, json and fallback branches, the
	 * clamp to 30 runs after the label and send checks. A press at 30 therefore reaches 31,
	 * matches no case, updates nothing and falls back to 30; in the "raw"-only branch "Temp Up"
	 * has still gone out first. Unlike the other handlers, this one catches only JSONException.
	 */
	public void TempUp(View v) {
		try {
			if (remoteConfig == null) {
				return;
			}

			if (remoteConfig.has("raw") && remoteConfig.has("type")) {
				temperature++;
				// maxTemp+1 means any value above maxTemp: with maxTemp 30 and temperature 30, a
				// press gives 31, which is set back to 30, and "Temp 30" is resent.
				if(temperature>=maxTemp+1){
					temperature=maxTemp;
				}
				sendRawSignal(remoteConfig.getString("Temp " + temperature));
				temperatureView.setText(temperature+"° C");

			} else if (remoteConfig.has("raw") && !remoteConfig.has("type")) {

				sendKeyCommand("Temp Up");
				temperature++;


				if (temperature == 18) {

					temperatureView.setText("18° C");
				}
				if (temperature == 19) {
					temperatureView.setText("19° C");
				}
				if (temperature == 20) {

					temperatureView.setText("20° C");
				}
				if (temperature == 21) {
					temperatureView.setText("21° C");
				}
				if (temperature == 22) {

					temperatureView.setText("22° C");
				}
				if (temperature == 23) {

					temperatureView.setText("23° C");
				}
				if (temperature == 24) {

					temperatureView.setText("24° C");
				}
				if (temperature == 25) {

					temperatureView.setText("25° C");
				}
				if (temperature == 26) {

					temperatureView.setText("26° C");
				}
				if (temperature == 27) {

					temperatureView.setText("27° C");
				}
				if (temperature == 28) {

					temperatureView.setText("28° C");
				}
				if (temperature == 29) {

					temperatureView.setText("29° C");
				}
				if (temperature == 30) {

					temperatureView.setText("30° C");
				}
				if (temperature >= 31) {
					temperature = 30;

				}
			} else if(remoteConfig.has("json"))
			{
				temperature++;

				if (temperature == 18) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("18° C");
				}
				if (temperature == 19) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("19° C");
				}
				if (temperature == 20) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("20° C");
				}
				if (temperature == 21) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("21° C");
				}
				if (temperature == 22) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("22° C");
				}
				if (temperature == 23) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("23° C");
				}
				if (temperature == 24) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("24° C");
				}
				if (temperature == 25) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("25° C");
				}
				if (temperature == 26) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("26° C");
				}
				if (temperature == 27) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("27° C");
				}
				if (temperature == 28) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("28° C");
				}
				if (temperature == 29) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("29° C");
				}
				if (temperature == 30) {
					temperatureCode=temperature;
					sendKeyCommand(modePrefix+temperatureCode+fanCode);
					temperatureView.setText("30° C");
				}
				if (temperature >= 31) {
					temperature = 30;

				}
			}
			else {
				temperature++;

				if (temperature == 18) {
					sendKeyCommand("Cool Temp 18");
					temperatureView.setText("18° C");
				}
				if (temperature == 19) {
					sendKeyCommand("Cool Temp 19");
					temperatureView.setText("19° C");
				}
				if (temperature == 20) {
					sendKeyCommand("Cool Temp 20");
					temperatureView.setText("20° C");
				}
				if (temperature == 21) {
					sendKeyCommand("Cool Temp 21");
					temperatureView.setText("21° C");
				}
				if (temperature == 22) {
					sendKeyCommand("Cool Temp 22");
					temperatureView.setText("22° C");
				}
				if (temperature == 23) {
					sendKeyCommand("Cool Temp 23");
					temperatureView.setText("23° C");
				}
				if (temperature == 24) {
					sendKeyCommand("Cool Temp 24");
					temperatureView.setText("24° C");
				}
				if (temperature == 25) {
					sendKeyCommand("Cool Temp 25");
					temperatureView.setText("25° C");
				}
				if (temperature == 26) {
					sendKeyCommand("Cool Temp 26");
					temperatureView.setText("26° C");
				}
				if (temperature == 27) {
					sendKeyCommand("Cool Temp 27");
					temperatureView.setText("27° C");
				}
				if (temperature == 28) {
					sendKeyCommand("Cool Temp 28");
					temperatureView.setText("28° C");
				}
				if (temperature == 29) {
					sendKeyCommand("Cool Temp 29");
					temperatureView.setText("29° C");
				}
				if (temperature == 30) {
					sendKeyCommand("Cool Temp 30");
					temperatureView.setText("30° C");
				}
				if (temperature >= 31) {
					temperature = 30;

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the views, the transmitter and then the remote state. The views and irController must
	 * exist before any click handler runs, because the handlers use them without null checks.
	 */
	@SuppressLint("RestrictedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_mainremote);

		speedText = findViewById(R.id.id_speed_view);
		temperatureView = findViewById(R.id.id_tempture);
		stateLayout = findViewById(R.id.stateshown);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		irController = new InfraredManager(getApplication(), new IrLogger("Remote") {
		});

		// The detected transmitter type is used both to create the transmitter and to build
		// commandBuilder, so both work with the same type.
		TransmitterType transmitterType = irController.detectTransmitter();
		irController.createTransmitter(transmitterType);
		commandBuilder = new CommandBuilder(transmitterType);

		Toolbar toolbar=findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle(getIntent().getStringExtra("rmt_brand_name"));
		}

		testNumber = getIntent().getIntExtra("test_number", 0);
		remoteFileName = getIntent().getStringExtra("remotefilename");

		String fileName = getIntent().getStringExtra("file");

		try {
			// If this returns null, every handler returns early and sendKeyCommand ignores the
			// config, so the buttons only change labels and count clicks.
			remoteConfig = RemoteLoader.loadFavouriteRemote(this, fileName);

			if (remoteConfig != null) {
				if (remoteConfig.has("raw") && remoteConfig.has("type")) {
					// getInt and getString throw JSONException on a missing key, which ends this
					// block at that key. Lists filled before it keep their entries, and the rest
					// stay empty.
					minTemp=remoteConfig.getInt("min Temp");
					maxTemp=remoteConfig.getInt("max Temp");

					// Only names with a non-empty value are added, and the order of the adds fixes
					// the cycling order used by Fan and Swing.
					if (!remoteConfig.getString("Fan Auto").equalsIgnoreCase("")) {
						fanSpeeds.add("Fan Auto");
					}

					if (!remoteConfig.getString("Fan Low").equalsIgnoreCase("")) {
						fanSpeeds.add("Fan Low");
					}
					if (!remoteConfig.getString("Fan Medium").equalsIgnoreCase("")) {
						fanSpeeds.add("Fan Medium");
					}
					if (!remoteConfig.getString("Fan High").equalsIgnoreCase("")) {
						fanSpeeds.add("Fan High");
					}
					if (!remoteConfig.getString("swing auto").equalsIgnoreCase("")) {
						swingModes.add("swing auto");
					}

					if (!remoteConfig.getString("swing up").equalsIgnoreCase("")) {
						swingModes.add("swing up");
					}
					if (!remoteConfig.getString("swing middle").equalsIgnoreCase("")) {
						swingModes.add("swing middle");
					}
					if (!remoteConfig.getString("swing down").equalsIgnoreCase("")) {
						swingModes.add("swing down");
					}

					if (!remoteConfig.getString("Cool").equalsIgnoreCase("")) {
						modes.add("Cool");
					}

					if (!remoteConfig.getString("Heat").equalsIgnoreCase("")) {
						modes.add("Heat");
					}
					if (!remoteConfig.getString("Auto").equalsIgnoreCase("")) {
						modes.add("Auto");
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts the display in the off state, matching powerOn being false.
		temperatureView.setText("Off");

		String placementId = getResources().getString(R.string.interstitial_ad_unit);
		interstitialAd = new InterstitialAd(
				this,
				placementId
		);
		// The ad is loaded once here. After that it is reloaded only when a shown ad is dismissed,
		// through the listener set in maybeShowAd.
		interstitialAd.loadAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the transmitter on every resume; any exception is dropped without being logged.
		if (irController != null) {
			try {
				irController.transmitter.start();
			}catch (Exception e){}
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		// Cancels a scheduled ad display so it cannot run after the activity is paused. adPending
		// is cleared while clickCount stays at 5, so the next click after returning tries again.
		if (handler != null && adRunnable != null) {
			adPending = false;
			handler.removeCallbacks(adRunnable);
		}
		if (loadingDialog != null) {
			// dismissDialog is static on LoadingDialog.Builder, so it is called on the class
			// rather than on the loadingDialog field.
			LoadingDialog.Builder.dismissDialog();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's up arrow behaves like the back button, including the extra finish done in
		// onBackPressed.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After leaving this screen, also finishes the activity held in the static
		// Activity_EditName.instance, when that field is set.
		if (Activity_EditName.instance != null) {
			Activity_EditName.instance.finish();
		}
	}

	@Override
	public void onDestroy() {
		// The ad is destroyed before super.onDestroy. The transmitter is stopped with exceptions
		// ignored, and the pending-ad cleanup repeats onPause's so no queued runnable outlives the
		// activity.
		if (interstitialAd != null) { interstitialAd.destroy(); }
		super.onDestroy();
		if (irController != null) { try { irController.transmitter.stop(); } catch (Exception e) {} }

		if (handler != null && adRunnable != null) {
			adPending = false;
			handler.removeCallbacks(adRunnable);
		}
		if (loadingDialog != null) { LoadingDialog.Builder.dismissDialog(); }
	}

	// Counts clicks; on the sixth, shows the loaded interstitial after a short loading dialog
	private void maybeShowAd() {
		// clickCount increments only while it is not 5. At 5 it stays put until the ad is shown,
		// so if the ad is not loaded yet, every later click checks again.
		if (clickCount == 5) {
			if (interstitialAd != null && interstitialAd.isAdLoaded() && !adPending) {
				adPending = true;
				loadingDialog = new LoadingDialog.Builder(this);
				loadingDialog.cancelable = false;
				loadingDialog.show();

				// A new Handler and Runnable are made for each attempt. They are kept in fields so
				// that onPause and onDestroy can cancel them.
				handler = new Handler();
				adRunnable = new Runnable() {
					@Override
					public void run() {
						adPending = false;
						if (loadingDialog != null) { LoadingDialog.Builder.dismissDialog(); }
						// Loading is checked again after the 2250 ms wait. If the ad is no longer
						// loaded, nothing is shown and clickCount stays at 5.
						if (interstitialAd != null && interstitialAd.isAdLoaded()) {
							interstitialAd.show();
							clickCount = 0;
							// The listener is attached after show() and only reloads the ad on
							// dismissal, which readies the next ad for a later cycle.
							interstitialAd.setAdListener(new InterstitialAdListener() {
								@Override public void onInterstitialDisplayed(Ad ad) {}
								@Override public void onInterstitialDismissed(Ad ad) { interstitialAd.loadAd(); }
								@Override public void onError(Ad ad, AdError error) {}
								@Override public void onAdLoaded(Ad ad) {}
								@Override public void onAdClicked(Ad ad) {}
								@Override public void onLoggingImpression(Ad ad) {}
							});
						}
					}
				};
				handler.postDelayed(adRunnable, 2250);
			}
		} else {
			clickCount++;
		}
	}


	/**
	 * Dispatches the layout's buttons. Each case shows a toast when the device lacks consumer IR
	 * but still carries on. Every case calls maybeShowAd whether or not the remote is on, while
	 * temperature, fan and swing only act when powerOn is true.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_power: {
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
					Toast.makeText(getApplicationContext(), "Your Device does not have IR Sensor", Toast.LENGTH_SHORT).show();
				}
				// Power-on sends "Power On" through the key path for every scheme and resets the
				// display to 24 degrees and Fan Medium. fanIndex and fanCode keep their old
				// values, except for raw-with-type remotes, where fanIndex moves to the position
				// of "Fan Medium" when it is listed.
				if(powerOn==false)
				{
					powerOn=true;
					sendKeyCommand("Power On");
					speedText.setText("Fan Medium");
					temperatureView.setText("24° C");
					temperature = 24;
					temperatureCode = 24;
					speedText.setVisibility(View.VISIBLE);
					stateLayout.setVisibility(View.VISIBLE);

					if(remoteConfig!=null) {
						if (remoteConfig.has("raw") && remoteConfig.has("type")) {
							if (fanSpeeds.size() != 0) {
								for (int k = 0; k < fanSpeeds.size(); k++) {
									if (fanSpeeds.get(k).equalsIgnoreCase("Fan Medium")) {
										fanIndex = k;
										break;
									}
								}
							}

							// swingAuto ends up true when "swing auto" is listed or the list is
							// empty, and swingIndex 0 then points at it because onCreate adds it
							// first. Otherwise swingIndex becomes 1, and Swing's increment means
							// the next press moves on from there.
							Boolean swingAuto=true;
							if (swingModes.size() != 0) {
								for (int k = 0; k < swingModes.size(); k++) {
									if (swingModes.get(k).equalsIgnoreCase("swing auto")) {
										swingAuto=true;
										break;
									}
									swingAuto=false;
								}
							}
							if(swingAuto)
							{
								swingIndex=0;
							}
							else {
								swingIndex=1;
							}


						}
					}
					maybeShowAd();
				}
				else {
					// Power-off sends "Power Off" and hides the state views. It keeps temperature
					// and the indices; the next power-on resets what is displayed.
					powerOn=false;
					sendKeyCommand("Power Off");
					speedText.setVisibility(View.GONE);
					stateLayout.setVisibility(View.GONE);
					temperatureView.setText("Off");
					maybeShowAd();
				}


				break;
			}
			case R.id.id_tempture_up:
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
					Toast.makeText(getApplicationContext(), "Your Device does not have IR Sensor", Toast.LENGTH_SHORT).show();
				}
				if(powerOn==true)
					TempUp(view);
				maybeShowAd();
				break;

			case R.id.id_tempture_down:
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
					Toast.makeText(getApplicationContext(), "Your Device does not have IR Sensor", Toast.LENGTH_SHORT).show();
				}
				if(powerOn==true)
					TempDown(view);
				maybeShowAd();
				break;
			case R.id.id_speed:
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
					Toast.makeText(getApplicationContext(), "Your Device does not have IR Sensor", Toast.LENGTH_SHORT).show();
				}
				if(powerOn==true)
					Fan(view);
				maybeShowAd();
				break;
			case R.id.id_swing: {
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
					Toast.makeText(getApplicationContext(), "Your Device does not have IR Sensor", Toast.LENGTH_SHORT).show();
				}
				if(powerOn==true)
					Swing(view);
				maybeShowAd();
				break;
			}
			default:
				break;
		}
	}
}
