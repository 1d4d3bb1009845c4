/*
 * Adds device variants and lists all of them through the variant DAO of the shared AppDatabase.
 * Listing blocks on a background task and returns null if it fails. Adding starts a background
 * task and returns immediately. That task stamps createdAt and updatedAt before the insert.
 */
package com.mirotia.aermatic.db.repositories;

import android.content.Context;
import android.os.AsyncTask;

import com.mirotia.aermatic.db.AppDatabase;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.helpers.AppUtility;
import com.mirotia.aermatic.models.AerDeviceVariant;

import java.util.List;
import java.util.concurrent.ExecutionException;

// Repository for database operations on variants
public class VariantRepository {
    /**
     * Static so the private static tasks can reach it; each constructor replaces it.
     */
    private static AppDatabase appDatabase;
    Context context;

    public VariantRepository(Context context) {
        this.context = context;
        appDatabase = DatabaseClient.getInstance(context).getAppDatabase();
    }

    public void addVariants(AerDeviceVariant variant) {
        // Returns before the insert runs, so a getVariants call made right afterwards may not
        // include this variant yet.
        new AddVariantTask().execute(variant);
    }

    // To get a list of all variants
    public List<AerDeviceVariant> getVariants() {
        try {
            // The task takes no parameters; get() blocks until the DAO list is returned.
            List<AerDeviceVariant> variantList = new GetVariantsListTask().execute().get();
            return variantList;
        }catch (ExecutionException e){
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class GetVariantsListTask extends AsyncTask<Void, Void, List<AerDeviceVariant>> {
        @Override
        protected List<AerDeviceVariant> doInBackground(Void... voids) {
            return appDatabase.variantDao().getVariants();
        }
    }

    private static class AddVariantTask extends AsyncTask<AerDeviceVariant, Void, Void> {
        @Override
        protected Void doInBackground(AerDeviceVariant... aerDeviceVariant) {
            // The stamps are applied to the passed object itself just before the insert,
            // overriding any values the caller set.
            aerDeviceVariant[0].setCreatedAt(AppUtility.getCurrentDateTime());
            aerDeviceVariant[0].setUpdatedAt(AppUtility.getCurrentDateTime());
            appDatabase.variantDao().addVariants(aerDeviceVariant[0]);
            return null;
        }
    }
}
