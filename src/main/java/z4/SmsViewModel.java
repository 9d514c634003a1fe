/*
 * Exposes the SMS repository of the application's AppDatabase instance, looked up once when the
 * view model is created.
 */
package z4;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import sms.SmsRepository;

public final class SmsViewModel extends AndroidViewModel {
    public final SmsRepository repository;

    public SmsViewModel(Application application) {
        super(application);
        repository = AppDatabase.getInstance(application).getSmsRepository();
    }
}
