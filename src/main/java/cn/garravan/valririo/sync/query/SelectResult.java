package cn.garravan.valririo.sync.query;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Rows answered for a select step, each a JSON object of column to value. */
public class SelectResult {
    private List<JsonObject> rowResults = new ArrayList<>();

    public List<JsonObject> getRowResults() {
        return rowResults;
    }

    public void setRowResults(List<JsonObject> rowResults) {
        this.rowResults = rowResults;
    }
}
