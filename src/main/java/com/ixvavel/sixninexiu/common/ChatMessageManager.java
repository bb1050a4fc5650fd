/*
 * Buffers chat messages and hands them one at a time to an outside Handler. sendAddMessage routes
 * each message to a looper thread (QueueThread), which files it either in a per-key queue held in
 * an LRU cache or in a shared pending queue. A second looper thread (GiftKeyThread) answers gift
 * down/up events by polling a message for the given key, falling back to the pending queue, and
 * posting it to the Handler given to setHandler. Both threads and callers share the queues under
 * LOCK. setHandler starts the threads and sets the receiver, and clear or a later setHandler quits
 * them.
 */
package com.ixvavel.sixninexiu.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.common.util.LogUtil2;

import java.util.concurrent.LinkedBlockingQueue;

public class ChatMessageManager {

    /**
     * Event codes passed to sendGiftKeyEvent; the same codes are reused as msg.what on messages
     * dispatched to the outside Handler.
     */
    public static final int MSG_GIFT_DOWN = 3910;
    public static final int MSG_GIFT_UP = 3911;

    public static final int MSG_ADD_MESSAGE = 101;
    public static final int MSG_RESERVED_102 = 102;
    public static final int MSG_REMOVE_QUEUE = 103;
    /**
     * Capacity of keyedQueues. With LruCache's default sizeOf each key counts as one, so adding a
     * 31st key evicts the least recently used key's queue along with any messages still in it.
     */
    public static final int QUEUE_CACHE_SIZE = 30;

    public static ChatMessageManager INSTANCE;
    /**
     * Guards pendingQueue and keyedQueues, which are touched from the caller's thread, QueueThread
     * and GiftKeyThread.
     */
    private static final Object LOCK = new Object();

    private Handler handler = null;
    private QueueThread queueThread = null;
    private GiftKeyThread giftKeyThread;

    /**
     * 没有对应 key 队列的消息，则放入该队列
     */
    private LinkedBlockingQueue<ChatMessage> pendingQueue = new LinkedBlockingQueue<>();

    /**
     * 指定key的消息；以key为关键字，消息队列为value值 存储。
     */
    private LruCache<String, LinkedBlockingQueue<ChatMessage>> keyedQueues = new LruCache<>(QUEUE_CACHE_SIZE);

    private ChatMessageManager() {
    }

    public static ChatMessageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChatMessageManager();
        }
        return INSTANCE;
    }

    private void initThreads() {
        startQueueThread();
        startGiftKeyThread();
    }

    private void startQueueThread() {
        this.queueThread = new QueueThread();
        new Thread(queueThread).start();
    }

    private void startGiftKeyThread() {
        this.giftKeyThread = new GiftKeyThread();
        new Thread(giftKeyThread).start();
    }

    /**
     * Quits the loopers already running and drops references, so a later setHandler starts
     * fresh threads in their place.
     */
    private void release() {
        if (giftKeyThread != null) {
            if (giftKeyThread.handler != null) {
                // Looper.quit ends loop() in that thread and drops messages still waiting in its
                // queue without delivering them.
                giftKeyThread.handler.getLooper().quit();
            }
            this.giftKeyThread = null;

        }
        if (queueThread != null) {
            if (queueThread.handler != null) {
                queueThread.handler.getLooper().quit();
            }
            this.queueThread = null;
        }
        if (handler != null) {
            this.handler = null;
        }
    }


    /**
     * If the thread has not started, or its handler is not yet assigned, this message is filed
     * directly into the queues.
     */
    public void sendAddMessage(ChatMessage message) {
        if (queueThread == null) {
            startQueueThread();
        }
        // The handler is assigned inside the new thread's run(), so right after start it can still
        // be null; in that case the message is filed here, on the caller's thread, under LOCK.
        if (queueThread.handler != null) {
            Message msg = queueThread.handler.obtainMessage();
            msg.what = MSG_ADD_MESSAGE;
            msg.obj = message;
            queueThread.handler.sendMessage(msg);
        } else {
            fileMessage(message);
        }
    }

    private void fileMessage(ChatMessage message) {
        synchronized (LOCK) {
            try {
                // The key joins uid and streamerId with no separator; for example, uid 12 and
                // streamer 34 give "1234".
                LinkedBlockingQueue<ChatMessage> queue = keyedQueues.get(buildKey(message));
                if (queue != null) {
                    queue.put(message);
                } else {
                    // Only a group message (getIsGroup() == 1) creates a keyed queue, yet this
                    // first message still goes to pendingQueue; later messages with the same key
                    // land in the new keyed queue. A non-group message with no existing queue goes
                    // only to pendingQueue.
                    if (message.getIsGroup() == 1) {
                        queue = new LinkedBlockingQueue<>();
                        keyedQueues.put(buildKey(message), queue);
                    }
                    pendingQueue.put(message);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendRemoveKey(String key) {
        // A removal request is sent only while QueueThread's handler exists; otherwise nothing is
        // queued.
        if (queueThread != null && queueThread.handler != null) {
            Message msg = queueThread.handler.obtainMessage();
            msg.what = MSG_REMOVE_QUEUE;
            msg.obj = key;
            queueThread.handler.sendMessage(msg);
        }
    }

    public void sendGiftKeyEvent(int msgWhat, String key) {
        if (giftKeyThread == null) {
            startGiftKeyThread();
        } else if (giftKeyThread.handler != null) {
            Message m = giftKeyThread.handler.obtainMessage();
            m.what = msgWhat;
            m.obj = key;
            giftKeyThread.handler.sendMessage(m);
        }
    }

    public class QueueThread implements Runnable {
        public Handler handler;

        @Override
        public void run() {
            // Looper.prepare gives this thread its own looper, so the Handler created next is
            // bound to it. Looper.loop then blocks until release() quits it.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ADD_MESSAGE:
                            fileMessage((ChatMessage) msg.obj);
                            break;
                        case MSG_REMOVE_QUEUE:
                            synchronized (LOCK) {
                                String key = (String) msg.obj;
                                LogUtil2.i("MBLiveGiftViewManager", " 移除 -- MSG_WHAT_HANDLER_REMOVE_QUE   Key = " + key);
                                keyedQueues.remove(key);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }

    public class GiftKeyThread implements Runnable {
        private Handler handler;

        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler() {
                // These hold the last key seen for each event type; they are only written and
                // logged here.
                private String downKey = null;
                private String upKey = null;

                @Override
                public void handleMessage(Message msg) {
                    ChatMessage message;

                    switch (msg.what) {
                        case MSG_GIFT_DOWN:
                            downKey = (String) msg.obj;
                            LogUtil2.i("MBLiveGiftViewManager", "MESSAGE_GIFT_VIEW_DOWN   downKey = " + downKey);
                            // pollMessage returns null when both the keyed and pending queues are
                            // empty, and dispatch still posts a message whose obj is null.
                            message = pollMessage(downKey);
                            dispatch(message, MSG_GIFT_DOWN);
                            break;
                        case MSG_GIFT_UP:
                            upKey = (String) msg.obj;
                            LogUtil2.i("MBLiveGiftViewManager", "MESSAGE_GIFT_VIEW_UP   upKey = " + upKey);
                            message = pollMessage(upKey);
                            dispatch(message, MSG_GIFT_UP);
                            break;
                        default:
                            break;
                    }

                }

            };
            Looper.loop();
        }

        // 将取出的消息发送给外部设置的 handler
        private void dispatch(ChatMessage msg, int msgWhat) {
            // The receiver is the Handler from setHandler. Once release() has nulled it, a polled
            // message has already left its queue and is not delivered.
            if (ChatMessageManager.this.handler != null) {
                Message message = ChatMessageManager.this.handler.obtainMessage();
                message.what = msgWhat;
                message.obj = msg;
                ChatMessageManager.this.handler.sendMessage(message);
            }
        }

    }

    private ChatMessage pollMessage(String key) {
        synchronized (LOCK) {
            // A null or empty key reads straight from pendingQueue. Otherwise the keyed queue is
            // tried first, so a key "1234" whose queue is empty or evicted falls back to the
            // pending queue.
            if (TextUtils.isEmpty(key)) {
                return pendingQueue.poll();
            } else {
                ChatMessage m = pollByKey(key);
                if (m != null) {
                    return m;
                } else {
                    return pendingQueue.poll();
                }
            }
        }
    }

    public String buildKey(ChatMessage message) {
        return message != null ? new StringBuffer().append(message.getUid())
                .append(message.getStreamerId()).toString() : null;
    }

    public ChatMessage pollByKey(String key) {
        if (TextUtils.isEmpty(key)) return null;
        // LruCache.get also marks this key as most recently used, which delays its eviction.
        LinkedBlockingQueue<ChatMessage> queue = keyedQueues.get(key);
        return queue != null ? queue.poll() : null;
    }

    public void setHandler(Handler handler) {
        release();
        this.handler = handler;
        // Every call quits earlier threads and starts two new ones.
        initThreads();
    }

    public void clear() {
        // Quits both loopers, then empties both stores; a later sendAddMessage restarts only
        // QueueThread.
        release();
        pendingQueue.clear();
        keyedQueues.evictAll();
    }
}
