/*
 * Shows stored diabetes records in a list, newest first. The user can filter the list by type,
 * open a record for editing, soft-delete it and reach other input screens from the options menu.
 * The database is opened in onResume and closed in onPause, so every query, including those run by
 * dialog buttons, happens while the activity is resumed. The type filter lives in three pieces of
 * shared state: mCheckedTypes holds the checkbox states, mType_check maps each checkbox index to a
 * type code, and getFilterAsString joins them into the SQL condition kept in mFilter that
 * getCursor passes to the query. Each change to mFilter is followed by changeCursor on the
 * adapter, which swaps in the new result set.
 */
package com.fenrovia.android.diabetes.output;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrovia.android.diabetes.BaseListActivity;
import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.adapter.DiabCursorAdapter;
import com.fenrovia.android.diabetes.communication.InfoActivity;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.AssistantListActivity;
import com.fenrovia.android.diabetes.input.BloodPressureActivity;
import com.fenrovia.android.diabetes.input.DiabetesActivity;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;

public class DiabListActivity extends BaseListActivity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct from
     * each other.
     */
    private static final int INSERT_DIALOG_ID = 2;
    private static final int FILTER_DIALOG_ID = 3;
    private static final int EXIT_DIALOG_ID = 4;
    private static final int RESULT_INPUT = 10;

    /**
     * SQL condition on the type column, used as the query selection; null or empty means no
     * condition.
     */
    protected String mFilter = null;
    /**
     * One checkbox state per entry of mDiabData.filter_types, written by the filter dialog's
     * listener.
     */
    private boolean[] mCheckedTypes;
    /**
     * Type code for each checkbox index; also sent whole as the types extra when startInput gets
     * no record.
     */
    protected int[] mType_check;
    /**
     * Opened in onResume and closed in onPause, so it is only usable while the activity is
     * resumed.
     */
    protected DiabetesDatabase mDatabase;
    protected DiabData mDiabData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleImage(R.drawable.title_output);
        createTypeList();
        // The adapter keeps this instance; onResume later assigns a new one to the field, which
        // the adapter does not see.
        mDiabData = new DiabData(this, mKey);
        // The adapter starts with no cursor; onResume supplies the first one once the database is
        // open.
        DiabCursorAdapter adapter = new DiabCursorAdapter(this, null, mDiabData, mKey, mType_check);
        setListAdapter(adapter);
        // Registers the activity so that a long press on a row reaches onCreateContextMenu, which
        // adds Delete.
        getListView().setOnCreateContextMenuListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these three fields are kept; the database and the cursor are rebuilt in onResume.
        outState.putString("filter", mFilter);
        outState.putBooleanArray("checkedTypes", mCheckedTypes);
        outState.putIntArray("type_check", mType_check);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Android calls this before onResume, which rebuilds mCheckedTypes and mFilter, so only
        // mType_check keeps its restored value.
        mFilter = savedState.getString("filter");
        mCheckedTypes = savedState.getBooleanArray("checkedTypes");
        mType_check = savedState.getIntArray("type_check");
    }

    protected void createTypeList() {
        // Identity mapping: checkbox i filters on type code i. getFilterAsString indexes this
        // array with checkbox positions, so filter_types must have at most eight entries.
        mType_check = new int[8];
        mType_check[0] = 0;
        mType_check[1] = 1;
        mType_check[2] = 2;
        mType_check[3] = 3;
        mType_check[4] = 4;
        mType_check[5] = 5;
        mType_check[6] = 6;
        mType_check[7] = 7;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the open in onResume; the adapter's cursor stays in place until onDestroy or
        // the next changeCursor.
        mDatabase.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new connection on each resume, because onPause closed the previous one.
        mDatabase = new DiabetesDatabase(this, mKey);
        mDatabase.open();

        mDiabData = new DiabData(this, mKey);

        // Every resume clears all type checks, so the list always comes back unfiltered. The
        // cached filter dialog holds the old array, so it is dropped and built again when shown.
        mCheckedTypes = new boolean[mDiabData.filter_types.length];
        for (int i = 0; i < mCheckedTypes.length; i++)
            mCheckedTypes[i] = false;
        removeDialog(FILTER_DIALOG_ID);
        // With no checks this gives the all-types condition, for example type = 0 or ... or type =
        // 7 for eight filter types.
        mFilter = getFilterAsString();
        ((DiabCursorAdapter) getListAdapter()).changeCursor(getCursor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Subclasses can override this to point deletion and the input screens at another table;
     * deleteItem uses it to choose between a soft and a hard delete.
     */
    protected String getTableName() {
        return "diabetes";
    }

    /**
     * Queries again with the current mFilter and lets the adapter close the old cursor.
     */
    private void refresh() {
        ((DiabCursorAdapter) getListAdapter()).changeCursor(getCursor());
    }

    @Override
    protected void onDestroy() {
        if (getListAdapter() != null)
            ((DiabCursorAdapter) getListAdapter()).changeCursor(null); // will
                                                                       // close
                                                                       // the
                                                                       // cursor
        super.onDestroy();
    }

    protected Cursor getCursor() {
        // Columns the adapter reads; CursorAdapter needs the _id column to give row ids.
        String[] columns = new String[] {
                "_id",
                "date",
                "value",
                "value1",
                "value2",
                "type",
                "key",
                "info",
                "groups",
                "remark" };

        // An empty condition becomes null, so the query gets no selection at all.
        String filter = (this.mFilter == null || this.mFilter == "") ? null : this.mFilter;

        // Ordering by date DESC puts the newest entry at the top.
        Cursor cursor = mDatabase.getDiabetesData("diabetes", columns, filter, null, null, null, "date"
                + " DESC");
        return cursor;
    }

    /**
     * Builds an OR of the checked types. For example, checks at indexes 1 and 7 give "type = 1 or
     * type = 7". With nothing checked all listed types are taken.
     */
    private String getFilterAsString() {
        String filter = "";
        boolean all = true;
        // all stays true only when no box is checked; an empty array also leaves it true, and the
        // result is then an empty string.
        for (int i = 0; i < mCheckedTypes.length; i++)
            all &= !mCheckedTypes[i];
        for (int i = 0; i < mCheckedTypes.length; i++) {
            if (all || mCheckedTypes[i]) {
                // The separator goes only between terms, so a single check at index 3 gives just
                // type = 3.
                if (filter != "") {
                    filter += " or ";
                }
                filter += "type" + " = " + mType_check[i];
            }
        }
        return filter;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        AlertDialog.Builder builder;
        Calendar cal = Calendar.getInstance();
        if (bundle != null) {
            cal.setTimeInMillis(bundle.getLong("date"));
        }

        switch (id) {
            // Single-choice list of the filter types with the first one preselected; choosing an
            // item shows a toast, and OK applies the same filter logic as the filter dialog.
            case INSERT_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false).setSingleChoiceItems(mDiabData.filter_types, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(DiabListActivity.this, "bitte öffnen", Toast.LENGTH_SHORT).show();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        String filter = getFilterAsString();
                        // onResume always sets mFilter before any dialog can open, so equals is
                        // called on a non-null string.
                        if (!mFilter.equals(filter)) {
                            mFilter = filter;
                            ((DiabCursorAdapter) getListAdapter()).changeCursor(getCursor());
                        }
                    }
                });
                dialog = builder.create();
                break;

            case FILTER_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                // Not cancelable, so OK is the only way to close it and apply the checks.
                builder.setCancelable(false)
                        .setMultiChoiceItems(mDiabData.filter_types, mCheckedTypes,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        // Writes straight into the shared array; the query does
                                        // not run again until OK.
                                        mCheckedTypes[which] = isChecked;
                                    }
                                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                String filter = getFilterAsString();
                                // The query runs again only when the condition changed; going from
                                // no checks to checks at 2 and 5 turns the all-types string into
                                // type = 2 or type = 5, so the cursor is replaced.
                                if (!mFilter.equals(filter)) {
                                    mFilter = filter;
                                    ((DiabCursorAdapter) getListAdapter()).changeCursor(getCursor());
                                }
                            }
                        });
                dialog = builder.create();
                break;

            case EXIT_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to exit?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // finish ends only this activity.
                                finish();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;

            default:
                // Ids this class does not handle go to the base class.
                dialog = super.onCreateDialog(id, bundle);
                break;
        }
        return dialog;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row view's tag is the holder the adapter set; rows whose holder has no record are
        // ignored.
        DiabCursorAdapter.ViewHolder holder = (DiabCursorAdapter.ViewHolder) v.getTag();
        if (holder.diabetes != null)
            startInput(holder.diabetes.type, holder.diabetes.type_position, holder.diabetes);
    }

    private void startInput(int type, int type_position, Diabetes diabetes) {
        Intent intent = null;
        // Types below 7 are edited in InputActivity, type 7 in BloodPressureActivity, others not.
        if (type < 7)
            intent = new Intent(this, InputActivity.class);
        else if (type == 7)
            intent = new Intent(this, BloodPressureActivity.class);
        // Types above 7 get no intent, and nothing starts.
        if (intent != null) {
            intent.putExtra("key", mKey);
            intent.putExtra("tablename", getTableName());
            // Without a record the screen opens in new mode and offers every type code; with a
            // record it is limited to that record's type and opens in edit mode.
            if (diabetes == null) {
                intent.putExtra("types", mType_check); // all Types
                // The title is picked by type_position, which must be a valid index into
                // types_newMode.
                intent.putExtra("title", mDiabData.types_newMode[type_position]);
            } else {
                intent.putExtra("types", new int[] { diabetes.type }); // the
                                                                       // selected
                                                                       // type
                                                                       // only
                intent.putExtra("diabetes", diabetes);
                // Same indexing rule as the new-mode title, but into types_editMode.
                intent.putExtra("title", mDiabData.types_editMode[type_position]);
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Insert and Filter are added after any items from the base class; their ids are handled
        // in onMenuItemSelected.
        menu.add(0, MenuDefaults.INSERT_ID, 0, R.string.menu_insert);
        menu.add(0, MenuDefaults.FILTER_ID, 0, R.string.menu_filter);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The same single Delete item is offered for every row.
        menu.add(0, MenuDefaults.DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case MenuDefaults.DELETE_ID:
                // info.id is the row's _id from the cursor, which deleteItem uses in its where
                // clause.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                deleteItem(info.id);
                ret = true;
                break;
            default:
                ret = super.onContextItemSelected(item);
                break;
        }
        return ret;
    }

    protected boolean deleteItem(long id) {
        boolean ret = false;
        int rowsAffected = 0;

        // Rows in the diabetes table are kept and stamped with a deleteDate of now in
        // milliseconds; other tables lose the row outright.
        if (getTableName().equals("diabetes")) {
            ContentValues values = new ContentValues();
            values.put("deleteDate", Calendar.getInstance().getTimeInMillis());
            rowsAffected = mDatabase.updateDiabetesData(getTableName(), values, "_id" + " = " + id,
                    null);
        }
        else {
            rowsAffected = mDatabase.deleteDiabetesData(getTableName(), "_id" + " = " + id, null);
        }
        // The list is refreshed only when a row changed; an unknown id returns false and leaves
        // the list as it is.
        if (rowsAffected > 0) {
            refresh();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case MenuDefaults.INSERT_ID:
                // Insert goes through a type chooser rather than startInput and passes only the
                // key.
                Intent i = new Intent(this, InputChoiceActivity.class);
                i.putExtra("key", mKey);
                startActivity(i);
                break;
            case MenuDefaults.FILTER_ID:
                // The dialog is cached after it is first shown, until onResume removes it.
                showDialog(FILTER_DIALOG_ID, null);
                break;
            case MenuDefaults.ASS1_ID:
                i = new Intent(this, DiabetesActivity.class);
                i.putExtra("key", mKey);
                startActivity(i);
                break;
            case MenuDefaults.ASS2_ID:
                i = new Intent(this, AssistantListActivity.class);
                i.putExtra("key", mKey);
                startActivity(i);
                break;
            case MenuDefaults.INFO_ID:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case MenuDefaults.EXIT_ID:
                showDialog(EXIT_DIALOG_ID, null);
                break;
            default:
                // Items not handled here go to the base class, and its result is returned.
                res = super.onMenuItemSelected(featureId, item);
        }
        return res;
    }

}
