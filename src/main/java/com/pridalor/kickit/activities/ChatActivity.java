/*
 * Shows one conversation and lets the user send messages in it, or start a new conversation when
 * the "id" extra equals NEW_CHAT. The first load fetches the whole message list with id -1 and
 * builds the adapter. Each later refresh passes the id of the last message held and appends the
 * returned messages. Sent messages appear at once as local rows with chat id -1, and the next
 * merge drops them. The shared loading flag keeps only one fetch in flight, and the static
 * activityRef lets other code reach the visible screen to call refreshChat.
 */
package com.pridalor.kickit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.ChatAdapter;
import com.pridalor.kickit.data.Chat;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.ChatResponse;
import com.pridalor.kickit.server.response.StandardIdResponse;
import com.pridalor.kickit.server.response.StandardResponse;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles chat layout and animations
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Set in onResume and cleared in onStop only while it still points at this instance; the weak
     * reference does not keep a finished screen in memory.
     */
    public static WeakReference<ChatActivity> activityRef;

    /**
     * Value of the "id" extra that marks a conversation not yet created on the server; it is
     * compared with equals, so any string with the same text counts.
     */
    public static String NEW_CHAT = "NEW_CHAT";

    private RecyclerView recyclerView;
    private ProgressBar spinner;
    private LinearLayout noneLayout;
    private ChatAdapter adapter;
    private FloatingActionButton sendBtn;
    private EditText chatText;

    /**
     * Stays null until a fetch succeeds; mergeChats and addChat test for null to tell whether the
     * initial load has worked.
     */
    private List<Chat> chats;
    // So we only need to poll the server for new messages
    private int lastChatId = -1;
    /**
     * Server conversation id from the "id" extra, or NEW_CHAT; every branch on it uses equals, so
     * it must be set before onCreate's check.
     */
    private String chatId;
    // Used for new chat
    private int toUserId = -1;
    /**
     * True while a getMessages request is pending; both callbacks reset it, on success and on
     * error.
     */
    private boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        spinner = findViewById(R.id.acitivty_chat_spinner);
        noneLayout = findViewById(R.id.activity_chats_none_indic);
        recyclerView = findViewById(R.id.activity_chat_recycler_view);
        sendBtn = findViewById(R.id.activity_chat_send_btn);
        chatText = findViewById(R.id.activity_chat_msg_txt);

        // The list grows as messages arrive, so the view's size is not fixed.
        recyclerView.setHasFixedSize(false);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        Intent data = getIntent();
        // Get the specified chat
        if(data.hasExtra("id")) {
            chatId = data.getStringExtra("id");
        }
        if(data.hasExtra("to_user_id")) {
            toUserId = data.getIntExtra("to_user_id", -1);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        // Don't need to load if this is a new chat
        if(!chatId.equals(NEW_CHAT)) {
            // Sets loading to true at once, so the refreshChat call in the onResume that follows
            // does nothing while this request is pending.
            loadInitialChat();
        }
        else {
            Log.d("k", "new chat");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Hides the soft keyboard before closing, using the window token of whichever view
                // has focus; with nothing focused, the screen just finishes.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Expose the active chat so it can be refreshed from outside
        activityRef = new WeakReference<>(this);

        if(!chatId.equals(NEW_CHAT)) {
            // Picks up messages that arrived while the screen was hidden; on first launch it is
            // skipped because the initial load is still pending.
            refreshChat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A newer chat screen may already have set it
        if(activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
    }

    /**
     * Requests only messages after lastChatId and hands them to mergeChats; if a fetch is already
     * running, the call is dropped, not queued.
     */
    public void refreshChat() {
        if(!loading) {
            loading = true;
            // While no load has succeeded, lastChatId is still -1, so this asks for the same full
            // list as loadInitialChat.
            Server.getMessages(chatId, lastChatId, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {

                    ChatResponse res = new ChatResponse(response);

                    loading = false;

                    if (res.success) {
                        mergeChats(res.chats);
                    } else {
                        // The application context is checked before the toast, because the
                        // callback can arrive after the user has left the screen.
                        if (getApplicationContext() != null) {
                            Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    if(getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public String getChatId() {
        return chatId;
    }

    public void onPictureTap(int pos) {
        // The person clicked - take them to their profile
        Intent intent = new Intent(this, ProfileActivity.class);
        // Index pos must refer to the current chats list, so it has to come from the adapter built
        // on that list.
        intent.putExtra("id", chats.get(pos).fromId);
        startActivity(intent);
    }

    /**
     * Fetches every message (id -1), replaces the list and rebuilds the adapter through
     * renderChats.
     */
    private void loadInitialChat() {
        if(!loading) {
            loading = true;
            Server.getMessages(chatId, -1, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {

                    ChatResponse res = new ChatResponse(response);

                    loading = false;

                    if (res.success) {
                        chats = res.chats;
                        renderChats();
                    } else {
                        if (getApplicationContext() != null) {
                            Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    if(getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void renderChats() {

        // A new adapter is built on the same list object, so later changes to chats show through
        // notify calls, without rebuilding it.
        adapter = new ChatAdapter(chats, this);

        if(chats.size() > 0) {
            // Example: messages with chat ids 5, 9 and 12 set lastChatId to 12, the value the next
            // refreshChat sends.
            lastChatId = chats.get(chats.size()-1).chatId;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(chats.size()-1);
                // The empty-state layout and the list are toggled as a pair, so exactly one of
                // them shows; the spinner is hidden in both cases.
                noneLayout.setVisibility(chats.size() == 0 ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(chats.size() > 0 ? View.VISIBLE : View.GONE);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends newly fetched messages, first removing the local rows added by addChat with chat id
     * -1 so the server's copy replaces them.
     */
    private void mergeChats(final List<Chat> merge) {
        if(chats == null) {
            // The initial load failed: this answer holds the whole chat
            chats = merge;
            renderChats();
            return;
        }
        int numChangedChats = 0;
        // The loop walks backwards, so removing a row does not shift the rows not yet checked.
        for(int i = chats.size()-1; i >= 0; i--) {
            if(chats.get(i).chatId == -1) {
                numChangedChats++;
                chats.remove(i);
            }
        }
        chats.addAll(merge);
        // Only moves lastChatId forward when the list is not empty; with an empty list the
        // previous value is kept.
        if(chats.size() > 0) {
            lastChatId = chats.get(chats.size()-1).chatId;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows were both removed and appended, so a full data-set change is reported, not
                // single insertions.
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(chats.size()-1);
            }
        });
    }

    private void sendMessage() {

        // The field is cleared before the request; every failure path below puts the same text
        // back so the user does not lose it.
        final String msg = chatText.getText().toString();
        chatText.setText("");

        // An empty message sends nothing.
        if(msg.length() > 0) {
            if(!chatId.equals(NEW_CHAT)) {
                Server.sendMessage(chatId, msg, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        StandardResponse res = new StandardResponse(response);

                        if (res.success) {
                            // Only a confirmed send shows the message, as a local row.
                            addChat(msg);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatText.setText(msg);
                                }
                            });

                            if (getApplicationContext() != null) {
                                Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getApplicationContext() != null) {
                            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatText.setText(msg);
                            }
                        });
                    }
                });
            }
            else {
                // Create a new conversation
                final Activity activity = this;
                // A new conversation is created with the first message; toUserId keeps -1 unless
                // the "to_user_id" extra was given.
                Server.createConversation(toUserId, msg, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        StandardIdResponse res = new StandardIdResponse(response);
                        if(res.success) {
                            // On success this screen reopens as a fresh ChatActivity with the new
                            // id and finishes, so the new instance loads the conversation as
                            // usual.
                            ChatActivity.this.chatId = res.id;

                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("id", res.id);

                            startActivity(intent);
                            finish();

                        }
                        else {
                            if(getApplicationContext() != null) {
                                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatText.setText(msg);
                                }
                            });

                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getApplicationContext() != null) {
                            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatText.setText(msg);
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Appends a placeholder row built from the stored user's id, name and picture, with chat id -1
     * and an empty second string; lastChatId is left unchanged.
     */
    private void addChat(String msg) {
        if(chats == null) {
            // The initial load failed: load the whole chat, the sent message with it
            refreshChat();
            return;
        }
        // Add a new chat to our list
        chats.add(new Chat(-1, PersistentData.getUserId(), msg, "",
                            PersistentData.getUserName(), PersistentData.getProfilePictureURL()));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(chats.size()-1);
                recyclerView.scrollToPosition(chats.size()-1);
            }
        });

    }

}
