package net.talveren.estante.android.satellite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;

import net.talveren.estante.android.satellite.api.analysis.AnalysisItemData;

/** User actions waiting to be sent to the analysis API, oldest first. */
public class AnalysisTblOpenHelper extends BaseTblOpenHelper<AnalysisItemData> {

    public AnalysisTblOpenHelper(Context context) {
        super(context, "AnalysisTbl", AnalysisItemData.class, "_id");
    }

    public void addData(AnalysisItemData item) {
        addData(Collections.singletonList(item));
    }

    /** Stores all rows or none; true when stored. */
    public boolean addData(List<AnalysisItemData> list) {
        return insert(list, false);
    }

    /** Reads every stored row and removes them. */
    public List<AnalysisItemData> takeAll() {
        List<AnalysisItemData> list = query(null);
        try {
            getWritableDatabase().delete("AnalysisTbl", null, null);
        } finally {
            close();
        }
        return list;
    }
}
