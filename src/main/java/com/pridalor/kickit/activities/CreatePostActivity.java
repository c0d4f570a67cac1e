package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.server.Analytics;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.StandardResponse;
import com.squareup.picasso.Picasso;

/**
 * Lets the user write a post, optionally with a GIF, and returns RESULT_OK once it is posted
 */
public class CreatePostActivity extends AppCompatActivity {

    // request code for this screen; HomeScreenActivity uses 0, 1 and 3
    public static int CREATE_POST = 2;

    private static int PICK_GIF = 0;
    private static int MIN_POST_LENGTH = 3;

    private EditText postText;
    private ImageView gifImg;
    private Button postBtn;

    private String gifUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_post);

        TextView questionText = findViewById(R.id.activity_create_post_question_txt);
        postText = findViewById(R.id.activity_create_post_txt);
        gifImg = findViewById(R.id.activity_create_post_gif_img);
        Button gifBtn = findViewById(R.id.activity_create_post_gif_btn);
        postBtn = findViewById(R.id.activity_create_post_post_btn);

        // a question from a notification is shown as the prompt
        String question = getIntent().getStringExtra("question");
        if (question != null) {
            questionText.setText(question);
            questionText.setVisibility(View.VISIBLE);
        }

        gifBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CreatePostActivity.this, GIFActivity.class), PICK_GIF);
            }
        });
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_GIF && resultCode == RESULT_OK) {
            gifUrl = data.getStringExtra("url");
            Picasso.with(getApplicationContext()).load(gifUrl).into(gifImg);
            gifImg.setVisibility(View.VISIBLE);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void post() {
        final String text = postText.getText().toString().trim();
        if (text.length() < MIN_POST_LENGTH) {
            Toast.makeText(getApplicationContext(), R.string.post_too_short, Toast.LENGTH_SHORT).show();
            return;
        }

        // no double posts while waiting
        postBtn.setEnabled(false);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StandardResponse res = new StandardResponse(response);
                if (res.success) {
                    Analytics.trackPost(text, gifUrl != null, getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    postBtn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postBtn.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        };

        if (gifUrl == null) {
            Server.createPost(text, listener, errorListener);
        } else {
            Server.createPost(text, gifUrl, listener, errorListener);
        }
    }
}
