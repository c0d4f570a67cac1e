package com.pridalor.kickit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.KickitAdapter;
import com.pridalor.kickit.data.Comment;
import com.pridalor.kickit.data.PostRow;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.etc.ShareHandler;
import com.pridalor.kickit.server.Analytics;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.KickitResponse;
import com.pridalor.kickit.server.response.StandardIdResponse;
import com.pridalor.kickit.server.response.StandardResponse;

import java.util.ArrayList;

/**
 * Shows a post (header row) and its comments, and lets the user comment, reply and like
 */
public class KickitActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar spinner;
    private EditText commentText;
    private KickitAdapter adapter;

    private String postId;
    // comment to scroll to once the post has loaded
    private String commentId;
    private KickitResponse post;
    private ArrayList<PostRow> rows;

    private Response.Listener<String> voteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!new StandardResponse(response).success) {
                Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Response.ErrorListener internetError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kickit);

        spinner = findViewById(R.id.activity_kickit_spinner);
        recyclerView = findViewById(R.id.activity_kickit_recycler_view);
        commentText = findViewById(R.id.activity_kickit_comment_txt);
        Button sendBtn = findViewById(R.id.activity_kickit_send_btn);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        postId = getIntent().getStringExtra("id");
        commentId = getIntent().getStringExtra("comment_id");

        if (getIntent().getBooleanExtra("reply", false)) {
            commentText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        loadPost();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_kickit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            if (post != null) {
                ShareHandler.sharePost(this, postId, post.fbLink, post.twitterShare, post.otherShare, false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void commentTapped(int pos, boolean onPicture) {
        PostRow row = rows.get(pos);
        if (onPicture) {
            // open the author's profile
            int userId = row.type == PostRow.HEADER ? row.posterId : row.comment.userId;
            Analytics.viewProfile(getApplicationContext(), userId);

            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        } else {
            // start a reply; to a comment, address its author
            if (row.type == PostRow.COMMENT) {
                commentText.setText("@" + row.comment.name + " ");
                commentText.setSelection(commentText.getText().length());
            }
            focusComment();
        }
    }

    public void tapLike(int pos) {
        PostRow row = rows.get(pos);
        if (row.type == PostRow.HEADER) {
            int vote = row.vote == 1 ? 0 : 1;
            if (PersistentData.getUserId() != -1) {
                Server.voteOnPost(postId, vote, voteListener, internetError);
            } else {
                Server.anonLikePost(postId, vote == 1, voteListener, internetError);
            }
            if (vote == 1) {
                Analytics.likePost(postId, row.text, getApplicationContext());
            } else {
                Analytics.unlikePost(postId, row.text, getApplicationContext());
            }
            row.score += vote == 1 ? 1 : -1;
            row.vote = vote;
        } else {
            Comment comment = row.comment;
            int vote = comment.vote == 1 ? 0 : 1;
            Server.voteOnComment(comment.id, vote, voteListener, internetError);
            if (vote == 1) {
                Analytics.likeComment(comment.id, comment.text, getApplicationContext());
            }
            comment.score += vote == 1 ? 1 : -1;
            comment.vote = vote;
        }
        adapter.notifyItemChanged(pos);
        // let the feed refresh when we go back
        setResult(RESULT_OK);
    }

    public void openImage() {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("pic_url", post.postPictureUrl);
        startActivity(intent);
    }

    private void focusComment() {
        commentText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void loadPost() {
        Server.getPost(postId, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                KickitResponse res = new KickitResponse(response);
                if (res.success) {
                    post = res;
                    renderPost();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void renderPost() {
        rows = new ArrayList<>();
        rows.add(new PostRow(post.name, post.posterId, post.pictureUrl, post.text, post.distance,
                post.score, post.vote, post.timestamp, post.postPictureUrl));
        int scrollTo = 0;
        for (Comment comment : post.comments) {
            if (comment.id.equals(commentId)) {
                scrollTo = rows.size();
            }
            rows.add(new PostRow(comment));
        }
        commentId = null;
        adapter = new KickitAdapter(rows, this);

        final int scrollPos = scrollTo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(scrollPos);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    private void sendComment() {
        if (!PersistentData.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        final String text = commentText.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        commentText.setText("");

        Server.commentOnPost(postId, text, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                StandardIdResponse res = new StandardIdResponse(response);
                if (res.success) {
                    Analytics.trackComment(text, getApplicationContext());
                    setResult(RESULT_OK);
                    // reload and show the new comment
                    commentId = res.id;
                    loadPost();
                } else {
                    commentText.setText(text);
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commentText.setText(text);
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
