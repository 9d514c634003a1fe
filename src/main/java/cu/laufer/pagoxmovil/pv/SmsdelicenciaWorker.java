/*
 * Reads license-related SMS from the shared sync state and turns each new qualifying payment into
 * a stored license activation with an expiry time. doWork holds the licenseRunning flag so runs do
 * not overlap. It filters messages by two card strings, skips those without a transaction id or
 * already registered, and keeps amounts of at least 100. Days are derived from the amount, the
 * record is saved through the repository and a shared preference is set. All stored activations
 * are then logged.
 */
package cu.laufer.pagoxmovil.pv;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import app.database.DaoTaskAdapter;

import dbaccess.DbRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import queries.LicenseCountQuery;

import sms.SmsInfo;
import sms.SmsRepository;
import sms.SyncState;

import tasks.SqlQueryTask;

public class SmsdelicenciaWorker extends Worker {

	public SmsdelicenciaWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		AppDatabase db = AppDatabase.getInstance(context);

		SyncState syncState = SyncState.getInstance(context);

		// A second call returns success without clearing the flag, which stays owned by the
		// running call.
		if (!syncState.licenseRunning.compareAndSet(false, true)) {
			Log.d("LICENCIA-WK", "License sync already in progress, skipping");
			return Result.success();
		}

		Cursor cursor = null;

		try {
			// Obtener TODOS los mensajes de PAGOxMOVIL
			cursor = syncState.queryLicenseSms();

			if (cursor != null && cursor.moveToFirst()) {
				int messageIndex = cursor.getColumnIndex("body");
				int dateIndex = cursor.getColumnIndex("date");

				Log.d("LICENCIA-WK", "========================================");
				Log.d("LICENCIA-WK", "PROCESANDO TODOS LOS SMS DE PAGOxMOVIL");
				Log.d("LICENCIA-WK", "========================================");

				int smsProcessed = 0;
				int newActivations = 0;

				do {
					long timestamp = cursor.getLong(dateIndex);
					String rawMessage = cursor.getString(messageIndex);
					if (rawMessage == null) rawMessage = "";
					String message = rawMessage.toUpperCase().replace("'", "");

					smsProcessed++;

					// Only messages containing one of the two card strings from resources go
					// further; the others are just counted.
					if (message.contains(context.getString(R.string.tarjeta_Mia)) ||
							message.contains(context.getString(R.string.tarjeta_MiaX))) {

						String transactionId = extractTransactionId(message);
						// "NO" comes back when no pattern matches, and such messages are skipped
						// because the id is the key of the duplicate check.
						if (transactionId.equals("NO")) {
							Log.d("LICENCIA-WK", "Transacción no encontrada, omitiendo");
							continue;
						}

						SmsRepository Ctred = db.getSmsRepository();
						// A positive count for this transaction id means it is already registered,
						// so it is skipped before any amount parsing.
						int count = (Integer) DbRunner.run(Ctred.database, true, false,
								new LicenseCountQuery(transactionId, 14));



						if (count > 0) {
							Log.d("LICENCIA-WK", "Transacción " + transactionId + " ya registrada");
							continue;
						}

						double cardMount = parseAmount(message);

						// Amounts below 100 are neither stored nor counted, so the same message is
						// checked again on the next run.
						if (cardMount >= 100) {
							Log.d("LICENCIA-WK", "--------------------------------------------------");
							Log.d("LICENCIA-WK", "✅ NUEVA ACTIVACIÓN ENCONTRADA");
							Log.d("LICENCIA-WK", "  Transacción: " + transactionId);
							Log.d("LICENCIA-WK", "  Monto: $" + cardMount);

							newActivations++;

							// Calcular días y fechas
							java.util.Date fechaPago = new Date(timestamp);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
							String fechaPagoStr = sdf.format(fechaPago);

							int diasLicencia;
							// Exactly 1000 maps to 365 days. Other amounts give 30 days per 100,
							// rounded: 150 gives 45 and 200 gives 60, while 1000 would otherwise
							// give 300. toIntExact throws on overflow, which ends in a retry.
							if (cardMount == 1000.00) {
								diasLicencia = 365;
							} else {
								diasLicencia = Math.toIntExact(Math.round(30 * cardMount / 100));
							}

							Calendar calendar = Calendar.getInstance();
							calendar.setTime(fechaPago);
							calendar.add(Calendar.DAY_OF_YEAR, diasLicencia);
							String fechaExpiroStr = sdf.format(calendar.getTime());

							Date hoy = new Date();
							// Active means the current time is still before the payment time plus
							// diasLicencia days.
							boolean isActive = hoy.before(calendar.getTime());
							// "SI" marca la licencia como expirada
							String estado = isActive ? "NO" : "SI";

							Log.d("LICENCIA-WK", "  Fecha pago: " + fechaPagoStr);
							Log.d("LICENCIA-WK", "  Dias: " + diasLicencia);
							Log.d("LICENCIA-WK", "  Expira: " + fechaExpiroStr);
							Log.d("LICENCIA-WK", "  Estado: " + (isActive ? "ACTIVA" : "EXPIRADA"));

							// Guardar
							SmsInfo smsInfo = new SmsInfo();
							// SmsInfo fields are reused here: address holds the transaction id,
							// message the payment time, category the expiry time and label the
							// expired flag.
							smsInfo.address = transactionId;
							smsInfo.message = fechaPagoStr;
							smsInfo.amount = cardMount;
							smsInfo.category = fechaExpiroStr;
							smsInfo.label = estado;
							SmsRepository L_dbs = db.getSmsRepository();
							// Saved through DaoTaskAdapter operation 9, with the two DbRunner
							// flags reversed compared with the read calls in this file.
							DbRunner.run(L_dbs.database, false, true, new DaoTaskAdapter(L_dbs, 9, smsInfo));

							// Activar
							SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
							// The LICENCIA flag in MyPrefs is set to true after each stored
							// activation, whatever estado is.
							prefs.edit().putBoolean("LICENCIA", true).apply();

							Log.d("LICENCIA-WK", "  ✅ Guardada en BD");
							Log.d("LICENCIA-WK", "--------------------------------------------------");
						}
					}

				} while (cursor.moveToNext());

				Log.d("LICENCIA-WK", "========================================");
				Log.d("LICENCIA-WK", "RESUMEN:");
				Log.d("LICENCIA-WK", "  SMS procesados: " + smsProcessed);
				Log.d("LICENCIA-WK", "  Nuevas activaciones: " + newActivations);

				// Mostrar todas las activaciones en BD
				SmsRepository Ctredos = db.getSmsRepository();
				// Query 19 lists the stored activations only for logging; a null result fails on
				// size() and leads to a retry.
				List<SmsInfo> todasActivaciones = (List<SmsInfo>) DbRunner.run(Ctredos.database, true, false,
						new SqlQueryTask(19));
				Log.d("LICENCIA-WK", "  Activaciones en BD: " + todasActivaciones.size());
				for (SmsInfo act : todasActivaciones) {
					Log.d("LICENCIA-WK", "    - " + act.address +
							" | " + act.category +
							" | " + act.label);
				}
				Log.d("LICENCIA-WK", "========================================");

			} else {
				Log.d("LICENCIA-WK", "No se encontraron SMS de PAGOxMOVIL");
			}

		} catch (Exception e) {
			Log.e("LICENCIA-WK", "Error procesando SMS", e);
			// The error is logged and a retry requested; the finally block still closes the cursor
			// and clears licenseRunning.
			return Result.retry();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			syncState.licenseRunning.set(false); // ✅ libera el lock
		}

		return Result.success();
	}

	/**
	 * Parsea el monto con el patrón que corresponde al tipo de mensaje
	 */
	public static double parseAmount(String message) {
		String pattern = null;

		// The first phrase found selects a single pattern, and if that pattern fails no other is
		// tried. For example, "HA REALIZADO UNA TRANSFERENCIA DE 200,00 CUP" selects the DE
		// pattern and gives 200.0.
		if (message.contains("HA REALIZADO UNA TRANSFERENCIA")) {
			pattern = "DE\\s+\\$?\\s*([0-9]+[\\.,]?[0-9]*)";
		} else if (message.contains("MONTO:")) {
			pattern = "MONTO:\\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)";
		} else if (message.contains("IMPORTE PAGADO:")) {
			pattern = "IMPORTE PAGADO:\\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)";
		} else if (message.contains("MONTO PAGADO:")) {
			pattern = "MONTO PAGADO:\\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)";
		} else if (message.contains(" DE ")) {
			// This last fallback needs " DE " with a space on both sides.
			pattern = " DE \\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)";
		}

		if (pattern != null) {
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(message);

			if (m.find()) {
				String amountStr = m.group(1).replace(',', '.');
				try {
					return Double.parseDouble(amountStr);
				} catch (NumberFormatException e) {
					// continuar
				}
			}
		}

		return 0.0;
	}

	/**
	 * Extrae ID de transacción con múltiples patrones
	 */
	public static String extractTransactionId(String message) {
		// These patterns are case-sensitive and the first match wins.
		String[] patterns = {
				"TRANSACCION (\\w+)",
				"TRANSACCION: (\\w+)",
				"TRANSACCION BANCO: (\\w+)"
		};

		for (String pattern : patterns) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(message);

			if (m.find()) {
				return m.group(1);
			}
		}

		return "NO";
	}
}
