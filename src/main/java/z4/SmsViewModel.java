package z4;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import sms.CardViewBridge;

public final class SmsViewModel extends AndroidViewModel {
    public final CardViewBridge repository;

    public SmsViewModel(Application application) {
        super(application);
        repository = AppDatabase.getInstance(application).getCardViewBridge();
    }
}
