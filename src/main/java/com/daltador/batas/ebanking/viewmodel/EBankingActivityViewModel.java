/*
 * Exposes the e-banking bank list, a text-filtered variant and the list's loading state from the
 * shared EbankRepo. On construction it checks, off the main thread, whether the local bank table
 * is empty, and only then asks the repository to load the list.
 */
package com.daltador.batas.ebanking.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.daltador.batas.AppExecutor;
import com.daltador.batas.ebanking.Repo.EbankRepo;
import com.daltador.batas.ebanking.Repo.LocalDataSource.AppDatabase;
import com.daltador.batas.ebanking.model.RoomModels.EBank;
import com.daltador.batas.ebanking.model.State;

import java.util.List;

public class EBankingActivityViewModel extends AndroidViewModel {
    EbankRepo ebankRepo;

    private static final String TAG = "EBankingActivityViewMod";
    public EBankingActivityViewModel(Application application) {
        super(application);


        Log.d(TAG, "EBankingActivityViewModel: constructor called");

        ebankRepo = EbankRepo.getInstance(application);

        // The count query runs on the disk-I/O executor because Room rejects queries on the main
        // thread by default.
        AppExecutor.getInstance().diskIO().execute(() -> {
            // A count of zero means nothing is cached, so a load is requested; a non-empty table
            // is reused without reloading.
            if (AppDatabase.getDatabase(application).banklistDAO().count() <= 0) {
                ebankRepo.loadBankList();
            }
        });
    }

    public LiveData<List<EBank>> getBankList(String text) {
        return ebankRepo.getBankList(text);
    }

    public LiveData<List<EBank>> getBankList() {
        return ebankRepo.getBankList();
    }

    /**
     * Reports the repository's load progress, so the screen can show loading or failure while the
     * list fills.
     */
    public LiveData<State> getBankListState() {
        return ebankRepo.getState();
    }
}
