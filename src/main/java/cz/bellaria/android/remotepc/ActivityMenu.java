/*
 * Lists the remote modes for the server's operating system, opens the chosen one through
 * ActivityMain, and hands a result code back to the screen that started it. onCreate initializes
 * the preferences singleton, builds the list from Constant.getGroupData, and binds a Binder that
 * is tied to the list view; onDestroy unbinds it. The disconnect and exit menu items set different
 * result codes before finishing.
 */
package cz.bellaria.android.remotepc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.model.Group;
import cz.bellaria.android.remotepc.network.Binder;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import java.util.List;

/**
 * The remote modes, shown once connected. Its result tells ActivityLogin to disconnect or exit.
 */
public class ActivityMenu extends AppCompatActivity {

    /**
     * Created and bound in onCreate and unbound in onDestroy, so there is one binding for each
     * lifetime of the screen.
     */
    private Binder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Sets up the shared PreferencesManager with this context; code such as
        // Tools.systemWakeLock reads it through getInstance.
        PreferencesManager.initializeInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Final so that the click listener below can index it with the same position the adapter
        // shows.
        final List<Group> groups = Constant.getGroupData(this, OSInfo.getOs());
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<Group>(this, R.layout.row_group, groups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one; otherwise it inflates with
                // attachToRoot false, because the ListView adds the row itself.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.row_group, parent, false);
                Group group = getItem(position);
                ((ImageView) view.findViewById(R.id.image)).setImageResource(group.getPhoto());
                ((TextView) view.findViewById(R.id.name)).setText(group.getName());
                ((TextView) view.findViewById(R.id.description)).setText(group.getDescription());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's image view goes to ActivityMain.navigate together with the group at
                // that position.
                ActivityMain.navigate(ActivityMenu.this, view.findViewById(R.id.image), groups.get(position));
            }
        });

        // Its own binding, so that a lost connection closes this screen
        binder = new Binder(this, listView);
        binder.doBindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // binder is always assigned in onCreate, so it is set here.
        binder.doUnbindService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_disconnect:
                // The result is set before finish so that ActivityLogin receives it; disconnect
                // and exit differ only in the code they send.
                setResult(ActivityLogin.RESULT_CANCEL);
                finish();
                return true;
            case R.id.action_exit:
                setResult(ActivityLogin.RESULT_EXIT);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
