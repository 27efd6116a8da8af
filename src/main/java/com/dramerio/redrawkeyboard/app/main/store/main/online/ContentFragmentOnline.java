/*
 * Base store page that loads its content only after a network check passes. The retry button and
 * swipe-to-refresh both start that check, which pings a configured host once on a background
 * thread. On success it shows the list and calls the subclass's refreshItems. On failure it shows
 * a toast and the no-network panel. Subclasses supply the loading logic and message ids. The
 * latest check task is held weakly so onPause can cancel it, and finishRefreshing closes out a
 * load by stopping the spinner.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.online;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreContentFragment;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ContentFragmentOnline extends StoreContentFragment implements OnRecheckInternet {
    protected Button mButtonRetry;
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    /**
     * Starts as an empty reference so onPause can call get() before any check has run.
     */
    protected WeakReference<AsyncTask> mAsyncCheckOnline = new WeakReference<>(null);
    protected View mNoNet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this page to RECHECKS_INTERNET and removes it again in onDestroy, so
        // onInternetRecheck is only delivered between those two calls.
        RECHECKS_INTERNET.add(this);
    }

    @Override
    public void onDestroy() {
        RECHECKS_INTERNET.remove(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mNoNet = view.findViewById(R.id.layout_no_net);
        if (mNoNet != null) {
            // The no-network panel stays hidden until a check fails.
            mNoNet.setVisibility(View.INVISIBLE);
        }
        mButtonRetry = view.findViewById(R.id.button_retry);
        if (mButtonRetry != null) {
            mButtonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshIfOnline();
                }
            });
        }
        mLayoutSwipeRefresh = view.findViewById(R.id.layout_swipe_refresh);
        if (mLayoutSwipeRefresh != null) {
            mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshIfOnline();
                }
            });
        }

        // The first load skips the ping check and calls the subclass directly with force false.
        refresh(false);

        return view;
    }

    public void startRefreshProcess() {
        mNoNet.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        refreshItems();
    }

    public void setupNoInternetConnection() {
        // The ping result can arrive after the fragment has detached or the activity is finishing;
        // this guard skips the UI updates in that case.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
            if (mLayoutSwipeRefresh != null) {
                mLayoutSwipeRefresh.setRefreshing(false);
            }
            if (mNoNet != null) {
                mNoNet.setVisibility(View.VISIBLE);
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        AsyncTask asyncTask = mAsyncCheckOnline.get();
        if (asyncTask != null) {
            // cancel(true) interrupts the ping thread, so waitFor throws, and the finally block
            // destroys the process; a cancelled AsyncTask skips onPostExecute, so no UI branch
            // runs.
            asyncTask.cancel(true);
        }
        super.onPause();
    }

    protected abstract void refresh(boolean force, String name);

    public abstract void refreshItems();

    protected abstract int getFailStringId();

    protected abstract int getSuccessStringId();

    public void refreshIfOnline() {
        // Read on the calling thread while the fragment is attached, then captured by the task.
        final String host = getString(R.string.online_check_host);
        AsyncTask asyncCheckInternet = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Runtime runtime = Runtime.getRuntime();
                Process ipProcess = null;
                try {
                    // "-c 1" sends a single packet; ping exits with 0 only when a reply came back,
                    // so any other exit code counts as offline.
                    ipProcess = runtime.exec("/system/bin/ping -c 1 " + host);
                    int exitValue = ipProcess.waitFor();
                    return (exitValue == 0);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Ends a ping still running after an interrupt and closes its pipes.
                    if (ipProcess != null) {
                        ipProcess.destroy();
                    }
                }
                // Reached only after an IOException or InterruptedException, which are both
                // treated as no connection.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    startRefreshProcess();

                } else {
                    setupNoInternetConnection();
                }
            }
        };

        // THREAD_POOL_EXECUTOR runs the check in parallel instead of queueing it behind other
        // AsyncTasks on the serial executor. Each tap or pull starts a new task.
        asyncCheckInternet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Only the most recent task is remembered, so onPause cancels just that one. The weak
        // reference does not keep a finished task alive.
        mAsyncCheckOnline = new WeakReference<>(asyncCheckInternet);

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_online;
    }

    public void refresh(boolean forceReload) {
        // Passes the page name from getName() so subclasses receive it alongside the force flag.
        refresh(forceReload, getName());
    }

    @Override
    public void onInternetRecheck() {
        // A recheck forces a reload rather than reusing loaded content.
        refresh(true);
    }

    /**
     * Always stops the swipe spinner. Success hides the no-network panel. Failure leaves the views
     * as they are and shows a snackbar with the subclass's fail message, but only while a context
     * exists.
     */
    public void finishRefreshing(boolean success) {
        if (mLayoutSwipeRefresh != null) {
            mLayoutSwipeRefresh.setRefreshing(false);
        }
        if (success) {
            if (mNoNet != null) {
                mNoNet.setVisibility(View.INVISIBLE);
            }
        } else {
            if (getContext() != null) {
                VisualUtils.makeTextSnackbar(getActivity(), getContext().getString(getFailStringId()));
            }
        }
    }
}
