/*
 * Scans SMS rows from the shared sync state, keeps only messages dated today, reads an amount from
 * recognised payment phrases and stores each new one as a PaymentRecord. doWork holds the
 * smsRunning flag for the whole run so two runs do not overlap. It pushes the stored last-sync
 * time into the shared state before the scan and the newest timestamp seen afterwards. Test mode,
 * chosen from two queries, caps stored records at three per day; otherwise every new payment is
 * stored. parseAmount turns message text into a number, with 0 meaning no payment.
 */
package cu.laufer.pagoxmovil.pv;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import dbaccess.DbRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import queries.CountSmsQuery;

import sms.Api;
import sms.PaymentRecord;
import sms.SmsInfo;
import sms.SmsQueryFunction;
import sms.SmsRepository;
import sms.SyncState;

import tasks.SqlQueryTask;

public class SmsWorker extends Worker {

	public SmsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();

		// Acceso a las bases de datos
		AppDatabase db = AppDatabase.getInstance(context);
		Api api = db.getApi();
		SyncState syncState = SyncState.getInstance(context);

		// Evitar ejecución simultánea
		if (!syncState.smsRunning.compareAndSet(false, true)) {
			// Another run already holds the flag, so this call ends as success without clearing
			// it; the flag stays owned by the running call.
			return Result.success();
		}

		Cursor cursor = null;

		// Everything after the flag is taken sits inside this try, so the finally block clears it
		// and closes the cursor on every exit.
		try {
			// === 1. Obtener última fecha sincronizada ===
			Long lastSyncMillis = (Long) DbRunner.run(api.database, true, false, new SqlQueryTask(20));
			Date ultimaFecha = new Date(lastSyncMillis);
			SimpleDateFormat fechaUltima = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
			Log.d("SMSWORKER", "UltimaFechaOriginal=" + fechaUltima.format(ultimaFecha));
			// === 2. Actualizar estado global de última sincronización ===
			syncState.setLastSync(lastSyncMillis);

			// === 3. Verificar si hay activación o modo prueba ===
			SmsRepository repository = db.getSmsRepository();
			int puntosVentas = (Integer) DbRunner.run(repository.database, true, false, new SqlQueryTask(17));
			// When query 17 counts zero, validada is "SI"; otherwise it is the label of the record
			// from query 18. Any value containing "SI" selects test mode further down.
			String validada = (puntosVentas > 0)
					? ((SmsInfo) DbRunner.run(repository.database, true, false, new SqlQueryTask(18))).label
					: "SI";

			// === 4. Obtener cursor de mensajes SMS ===
			cursor = syncState.querySms();

			// moveToFirst is false for an empty cursor, so the loop only runs with at least one
			// row; column indexes are looked up once and reused for every row.
			if (cursor != null && cursor.moveToFirst()) {
				int messageIndex = cursor.getColumnIndex("body");
				int dateIndex = cursor.getColumnIndex("date");
				int addressIndex = cursor.getColumnIndex("address");
				long nuevaUltimaSync = 0;
				int smsProcessed = 0;
				int smsSaved = 0;

				// Obtener fecha actual
				Calendar hoyCalendar = Calendar.getInstance();
				int currentDay = hoyCalendar.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so 1 is added to match the one-based month taken
				// from the yyyy/MM/dd string.
				int currentMonth = hoyCalendar.get(Calendar.MONTH) + 1;
				int currentYear = hoyCalendar.get(Calendar.YEAR);

				do {
					long timestamp = cursor.getLong(dateIndex);
					String address = cursor.getString(addressIndex);

					String rawMessage = "[" + address + "]\n" + cursor.getString(messageIndex);
					SimpleDateFormat fechamasd = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

					// Formato de hora para extraer hora y minuto
					SimpleDateFormat formatoSalida = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

					// Convertir timestamp
					Date fecha = new Date(timestamp);

					// Formatear la fecha
					String fechaFormateada =fechamasd.format(fecha);
					// Splitting the yyyy/MM/dd text on '/' gives year, month and day at indexes 0,
					// 1 and 2.
					String[] fechamasdConvertdo = fechaFormateada.split("/");
					String año_ = fechamasdConvertdo[0];
					String mes_ = fechamasdConvertdo[1];
					String dia_ = fechamasdConvertdo[2];

					if (rawMessage == null) rawMessage = "";
					// The text is uppercased so the phrase checks below match whatever the case,
					// and single quotes are removed.
					String message = rawMessage.toUpperCase().replace("'", "");

					Log.d("SMSWORKER", "address " + address);

					extractTransactionId(message);

					int dia =Integer.parseInt(dia_);
					int mes =Integer.parseInt(mes_);
					int anio =Integer.parseInt(año_);
					// Only messages dated today in local time are parsed. Older ones still count
					// as processed and can still raise nuevaUltimaSync.
					if (dia == currentDay && mes == currentMonth && anio == currentYear) {
						Log.d("SMSWORKER", "fechamensaje=" + fechaFormateada);
						Log.d("SMSWORKER", "--------------------------------------------------");
						Log.d("SMSWORKER", smsProcessed+1 + " Procesando SMS del " + dia + "/" + mes + "/" + anio + " msj " + message);

						double cardMount = 0;

						// === Patrones de extracción según tipo de mensaje ===
						if (message.contains("ENTIDAD") && message.contains("ID COMPRA")) {
							// Each recognised phrase leads to the same parseAmount call, so
							// several matches give the same amount; a message with none of them
							// keeps 0 and is not stored.
							cardMount = parseAmount(message);
						}

						if (message.contains("SE HA REALIZADO UNA TRANSFERENCIA")) {
							cardMount = parseAmount(message);
						}

						if (message.contains("LE HA REALIZADO UNA TRANSFERENCIA")) {
							cardMount = parseAmount(message);
						}

						if (message.contains("LA TRANSFERENCIA FUE")) {
							cardMount = parseAmount(message);
						}
						if (message.contains("TRANSFERENCIA RECIBIDA")) {
							cardMount = parseAmount(message);
							Log.d("SMSWORKER", "TRANSFERENCIA RECIBIDA "+message+" - "+cardMount);
						}

						// === Guardar solo si el monto es válido ===
						if (cardMount > 0) {
							// A positive count from this timestamp-based query means the message
							// is already stored.
							int count = (Integer) DbRunner.run(db.getApi().database, true, false,
									new CountSmsQuery(2, timestamp));
							// Evitar duplicados
							if (count > 0) {
								// In a do-while, continue jumps straight to moveToNext and skips
								// the bottom of the loop, so the counter and sync time are updated
								// here instead.
								smsProcessed++;
								nuevaUltimaSync = Math.max(nuevaUltimaSync, timestamp);
								continue;
							}

							// Preparar datos para guardar
							String horaMensaje = formatoSalida.format(fecha);
							// Splitting HH:mm:ss on ':' gives hour and minute as the first two
							// parts; the seconds are not kept.
							String[] partesHora = horaMensaje.split(":");
							String hora = partesHora[0];
							String minuto = partesHora[1];

							PaymentRecord pagox = new PaymentRecord(
									dia, mes, anio,
									Integer.parseInt(hora), Integer.parseInt(minuto),
									message, cardMount, timestamp
							);

							// === LÓGICA PRINCIPAL: Modo Prueba vs Modo Normal ===
							if (validada.contains("SI")) {
								// MODO PRUEBA - Máximo 3 SMS al día
								int smsCountToday = (Integer) DbRunner.run(db.getApi().database, true, false,
										new SmsQueryFunction(dia, mes, anio, 0));

								// Test mode stores at most three records per day. With 2 already
								// present the insert goes ahead and logs 3/3; with 3 present it is
								// skipped.
								if (smsCountToday < 3) {
									db.getApi().insert(pagox);
									smsSaved++;
									Log.d("SMSWORKER", "  ✅ SMS insertado (modo prueba, " + (smsCountToday + 1) + "/3)");
								} else {
									Log.d("SMSWORKER", "  ⚠️ Límite de 3 SMS alcanzado para hoy");
								}
							} else {
								// MODO NORMAL - sin límite diario
								db.getApi().insert(pagox);
								smsSaved++;
								Log.d("SMSWORKER", "  ✅ SMS insertado (modo premium)");
							}
						}

						Log.d("SMSWORKER", "--------------------------------------------------");
					}
					smsProcessed++;
					// nuevaUltimaSync ends as the newest timestamp among all rows, not only stored
					// ones.
					if (timestamp > nuevaUltimaSync) {
						nuevaUltimaSync = timestamp;
					}

				} while (cursor.moveToNext());

				// === 6. Actualizar última sincronización ===
				if (nuevaUltimaSync > 0) {
					// This is left unchanged when no row had a positive timestamp, which keeps the
					// value set before the scan.
					syncState.setLastSync(nuevaUltimaSync);

				}

				Log.d("SMSWORKER", "========================================");
				Log.d("SMSWORKER", "RESUMEN: " + smsSaved + " SMS insertados");
				Log.d("SMSWORKER", "========================================");

			} else {
				Log.d("SMSWORKER", "No hay SMS en el cursor");
			}

		} catch (Exception e) {
			// Any failure, such as a failed cast or unboxing of a query result, asks WorkManager
			// for a retry; the finally block still runs.
			return Result.retry();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Cleared on every path through the try, so a later run can take the flag.
			syncState.smsRunning.set(false); // ✅ liberar el lock
		}

		return Result.success();
	}

	/**
	 * Parsea el monto del mensaje con múltiples patrones
	 */
	public static double parseAmount(String message) {
		// Patterns are tried in order and the first match that parses wins. A comma becomes a dot,
		// so "MONTO: $500,75" gives "500.75" and then 500.75.
		String[] patterns = {
				"IMPORTE:\\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)",      // IMPORTE: $5000
				"MONTO:\\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)",        // MONTO: $500
				"DE\\s+\\$?\\s*([0-9]+[\\.,]?[0-9]*)",            // DE $500
				"PAGADO:\\s*\\$?\\s*([0-9]+[\\.,]?[0-9]*)",       // PAGADO: 5000
				"\\$\\s*([0-9]+[\\.,][0-9]{2})",                  // $5000.00
				"([0-9]+[\\.,][0-9]{2})\\s*CUP"                   // 5000.00 CUP
		};

		for (String pattern : patterns) {
			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(message);

			if (m.find()) {
				String amountStr = m.group(1).replace(',', '.');
				try {
					return Double.parseDouble(amountStr);
				} catch (NumberFormatException e) {
					// Continuar con el siguiente patrón
				}
			}
		}

		// 0.0 when nothing matches, which doWork reads as no payment.
		return 0.0;
	}

	/**
	 * Busca el ID de transacción con múltiples patrones
	 */
	public static void extractTransactionId(String message) {
		// These patterns are case-sensitive, unlike those in parseAmount, and the first one that
		// matches ends the search.
		String[] patterns = {
				"No: (\\w+)",                       // No: ABC123
				"TRANSACCION (\\w+)",               // TRANSACCION XYZ789
				"TRANSACCION: (\\w+)",              // TRANSACCION: 123456
				"TRANSACCION BANCO: (\\w+)"         // TRANSACCION BANCO: 987654
		};

		for (String pattern : patterns) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(message);

			if (m.find()) {
				m.group(1);
				return;
			}
		}
	}
}
