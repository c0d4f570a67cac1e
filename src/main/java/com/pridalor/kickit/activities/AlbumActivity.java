package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.AlbumAdapter;
import com.pridalor.kickit.adapters.GIPHYAdapter;
import com.pridalor.kickit.callbacks.PhotoChoseCallback;
import com.pridalor.kickit.data.Album;
import com.pridalor.kickit.data.FBImage;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.AlbumResponse;
import com.pridalor.kickit.server.response.PhotosResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of their album photos for profile picture "pos" (1-based) and returns
 * "small_pic", "large_pic" and "pos"
 */
public class AlbumActivity extends AppCompatActivity {

    private ProgressBar spinner;
    private RecyclerView recyclerView;

    private int pos;
    private List<Album> albums;
    // photos of the chosen album, null while the albums are shown
    private List<FBImage> photos;

    private Response.ErrorListener internetError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);

        spinner = findViewById(R.id.activity_album_spinner);
        recyclerView = findViewById(R.id.activity_album_recycler_view);
        recyclerView.setHasFixedSize(false);

        pos = getIntent().getIntExtra("pos", 1);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        loadAlbums();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // from an album's photos go back to the albums
        if (photos != null) {
            photos = null;
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    public void albumChose(int albumPos) {
        spinner.setVisibility(View.VISIBLE);
        Server.getAlbumPhotos(albums.get(albumPos).id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PhotosResponse res = new PhotosResponse(response);
                if (res.success) {
                    photos = res.images;
                    showPhotos();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void loadAlbums() {
        Server.getAlbums(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AlbumResponse res = new AlbumResponse(response);
                if (res.success) {
                    albums = res.albums;
                    showAlbums();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void showAlbums() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AlbumAdapter(albums, this));
        spinner.setVisibility(View.GONE);
    }

    private void showPhotos() {
        List<String> smallPics = new ArrayList<>();
        for (FBImage photo : photos) {
            smallPics.add(photo.small);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new GIPHYAdapter(smallPics, new PhotoChoseCallback.Listener() {
            @Override
            public void onPhotoChose(int photoPos) {
                photoChosen(photos.get(photoPos));
            }
        }));
        spinner.setVisibility(View.GONE);
    }

    private void photoChosen(FBImage photo) {
        Intent data = new Intent();
        data.putExtra("small_pic", photo.small);
        data.putExtra("large_pic", photo.large);
        data.putExtra("pos", pos);
        setResult(RESULT_OK, data);
        finish();
    }
}
