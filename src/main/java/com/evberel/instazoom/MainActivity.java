/*
 * Screen for searching profiles by name. The search button reads the text field and sends a JSON
 * GET through a Volley queue. The users in the reply become Profile objects, and these replace the
 * list that an inline RecyclerView adapter shows. Volley delivers replies on the main thread, so
 * the list swap and the notify happen where views may change. Tapping a row opens PreviewActivity
 * with that Profile as a parcelable extra.
 */
package com.evberel.instazoom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements VolleyResponseListener, MyRecyclerClickListener {
    EditText edtName;
    RecyclerView rvProfiles;
    RequestQueue queue;
    /**
     * The adapter reads this field on every call, so assigning a new list and then notifying is
     * enough to refresh the rows.
     */
    List<Profile> profiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        queue = Volley.newRequestQueue(this);
        edtName = findViewById(R.id.edt_Name);
        rvProfiles = findViewById(R.id.rv_Profiles);
        rvProfiles.setLayoutManager(new LinearLayoutManager(this));
        rvProfiles.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass; each row is the
                // single TextView of simple_list_item_1, which onBindViewHolder casts to.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Profile profile = profiles.get(position);
                ((TextView) holder.itemView).setText(profile.getUsername());
                // The listener is set again on every bind, so a recycled row opens the profile now
                // at its position, not the one it first showed.
                holder.itemView.setOnClickListener(v -> onItemClick(profile));
            }

            @Override
            public int getItemCount() {
                return profiles.size();
            }
        });
        findViewById(R.id.btn_Search).setOnClickListener(v -> search());
    }

    void search() {
        String name = edtName.getText().toString().trim();
        // A blank or all-space name only shows a toast; no request is queued.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.name_necessary, Toast.LENGTH_SHORT).show();
            return;
        }
        // Uri.encode escapes the typed name, so "an na" goes out as "an%20na" and characters such
        // as & cannot split the query; a null body makes this a GET.
        queue.add(new JsonObjectRequest(MyConstants.serviceUrl + "/web/search/topsearch/?query=" + Uri.encode(name), null, response -> {
            List<Profile> list = new ArrayList<>();
            // Expected shape: {"users":[{"user":{"username":...,"profile_pic_url":...}}]};
            // optString gives an empty string for a missing key.
            JSONArray users = response.optJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i).optJSONObject("user");
                list.add(new Profile(user.optString("username"), user.optString("profile_pic_url")));
            }
            onResponseProfile(list);
        }, error -> onError(error, getString(R.string.search_failed))));
    }

    @Override
    public void onResponseProfile(List<Profile> list) {
        // Replaces the whole list, so rows from an earlier search are dropped rather than merged.
        profiles = list;
        rvProfiles.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(VolleyError volleyError, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(Profile item) {
        startActivity(new Intent(this, PreviewActivity.class).putExtra(MyConstants.bundleProfile, item));
    }
}
