/*
 * Wraps one broker queue for both sending and receiving. Sends run on a single daemon thread
 * through a QueueProducer created up front, and the caller waits up to a timeout. Receiving runs a
 * background Receiver loop that creates and starts a QueueConsumer on first use and buffers each
 * delivery in memory. Callers drain that buffer with next() and then settle each message with ack
 * or reject. The running and receiving flags gate these paths, and close() shuts both down.
 */
package com.hp.cmx.messaging;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.hp.cmx.messaging.rabbitmq.CircuitBreakerException;
import com.hp.cmx.util.BackoffUtils;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class MessageQueue {
	private static final ISyncLogger LOG = LogManager.getLogger(MessageQueue.class);

	private final AtomicBoolean running = new AtomicBoolean(true);
	private final AtomicBoolean receiving = new AtomicBoolean(false);

	/**
	 * Unbounded, so put in the Receiver never waits for space; it holds deliveries until next()
	 * takes them.
	 */
	private final LinkedBlockingQueue<Message> pendingReceivedMessages = new LinkedBlockingQueue<>();
    private final Exchange exchange;
    private final String queueName;
	private ExecutorService sender;
	private QueueProducer queueProducer;
	/**
	 * Volatile because the receiving thread creates it while caller threads use it in ack, reject
	 * and close.
	 */
	private volatile QueueConsumer queueConsumer;
	private boolean durable;
	private boolean autoack;
    private String routingKey;

	private AtomicLong errorCount = new AtomicLong();
	private AtomicLong sendCount = new AtomicLong();
	private AtomicLong receiveCount = new AtomicLong();
    private ExecutorService receivingService;

    public MessageQueue(Exchange exchange, String queueName, String routingKey, final boolean durable,
            final boolean autoack) {
        this.exchange = exchange;
        this.queueName = queueName;
        this.routingKey = routingKey;
        this.durable = durable;
        this.autoack = autoack;
        // One thread makes sends run one at a time, in submit order; daemon threads do not keep
        // the JVM alive.
        this.sender = Executors.newFixedThreadPool(1, new ThreadFactoryBuilder().setDaemon(true).setNameFormat(queueName).build());

		try {
            this.queueProducer = MessagingFactory.get().createQueueProducer(exchange, queueName, durable);
		} catch (IOException e) {
			throw new MessagingException(CoreMessageCode.FailedToCreateQueue, e);
		}
	}

	public long getSendCount() {
		return sendCount.get();
	}

	public long getReceiveCount() {
		return receiveCount.get();
	}

	public long getErrorCount() {
		return errorCount.get();
	}

	public long getPendingReceivedMessageCount() {
	    return pendingReceivedMessages.size();
	}

	public void close() {
		if(running.get()){
			running.set(false);
			// Uses shutdown rather than shutdownNow, so sends already queued may still run while
			// new ones are refused.
			sender.shutdown();
		}
		if(receiving.get()){
			receiving.set(false);
			// shutdownNow interrupts the Receiver thread, which, together with the cleared flag,
			// ends its loop.
			receivingService.shutdownNow();
		}
		// Stopping the consumer hands the messages it holds unacked back to the broker.
		if (queueConsumer != null) {
			try {
				queueConsumer.stop();
			} catch (IOException e) {
				LOG.warn(e, "Error while stopping the queue consumer");
			}
		}
		// Messages already buffered but not yet taken by next() are dropped here.
		pendingReceivedMessages.clear();
	}

	public void startReceiving() {
		if(!receiving.get()){
			// The receive count restarts from zero on every start.
			receiveCount.set(0);
	        this.receivingService = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
	                .setDaemon(true).setNameFormat("receiving").build());
			receiving.set(true);
			receivingService.submit(new Receiver());
		}
	}

	public void stopReceiving() {
		if(receiving.get()){
			// The consumer is left running and buffered messages stay, so next() can still return
			// them.
			receivingService.shutdownNow();
			receiving.set(false);
		}
	}

	public Message next() throws InterruptedException {
        // Blocks with no timeout until a message is buffered, or throws if the thread is
        // interrupted.
        return pendingReceivedMessages.take();
	}

    public void reject(Message message, boolean requeue) {
        LOG.trace("Rejecting message with deliveryTag={0}", message.getDeliveryTag());
        try {
            // queueConsumer is only set once the Receiver has asked for a delivery, so ack and
            // reject are meant for messages returned by next().
            queueConsumer.reject(message, requeue);
        } catch (IOException e) {
            LOG.error(e, "Error while rejecting message with deliveryTag={0}", message.getDeliveryTag());
            throw new MessagingException(CoreMessageCode.InternalServerError, e);
        }
    }

    public void ack(Message message) {
        LOG.trace("Acking message with deliveryTag={0}", message.getDeliveryTag());
        try {
            queueConsumer.ack(message);
        } catch (IOException e) {
            LOG.error("Error while acking message with deliveryTag={0}", message.getDeliveryTag());
            throw new MessagingException(CoreMessageCode.InternalServerError, e);
        }
    }

	public boolean send(final Message message, final long timeout, final TimeUnit unit) {
		if (!running.get()) {
			return false;
		}
		Future<Boolean> future = null;
		try {
			// Example: with a 5 second timeout, a send done in 2 s returns true and adds to
			// sendCount, while one still running at 5 s takes the timeout branch. With one sender
			// thread, a slow send also delays the sends queued behind it.
			future = sender.submit(new Sender(message));
			if (!future.get(timeout, unit)) {
				errorCount.incrementAndGet();
				return false;
			}
			sendCount.incrementAndGet();
		} catch (TimeoutException e) {
			// After a timeout, the queued send is cancelled without interrupting one already
			// running, and false is returned, as the message may never go out. Only sends that
			// finish within the timeout add to sendCount.
			future.cancel(false);
			errorCount.incrementAndGet();
			return false;
		} catch (ExecutionException | InterruptedException e) {
			errorCount.incrementAndGet();
			LOG.error("Error sending message {0}:{1}", getMessageBody(message), e.getMessage());
			return false;
		}
		return true;
	}

	private class Sender implements Callable<Boolean> {
		private final Message message;

		public Sender(final Message message) {
			this.message = message;
		}

		@Override
		public Boolean call() throws Exception {
			boolean sentOk = false;
			try {
				LOG.trace("Sending {0}", getMessageBody(message));
				queueProducer.send(message);
				sentOk = true;
			} catch (Throwable t) {
				LOG.error("Error sending {0} to {1}:{2}", getMessageBody(message), queueName, t.getMessage());
			}
			return sentOk;
		}
	}

	/**
	 * Log-only text of the body, decoded with the platform default charset; a null body prints as
	 * <omitted>.
	 */
	private static String getMessageBody(Message message){
		byte[] body = message.getBody();
		if(body != null){
			return new String(message.getBody());
		} else {
			return "<omitted>";
		}
	}

	private class Receiver implements Runnable {
		@Override
		public void run() {
			// Raised on every caught failure and passed to sleep, which picks the delay before the
			// next attempt.
			int consecutiveFailures = 0;
			while (receiving.get() && !Thread.currentThread().isInterrupted()) {
				try {
					sleep(consecutiveFailures);
                    LOG.trace("Waiting for message.");
					// The first call creates and starts the consumer; a failure there is caught
					// below and retried after a delay.
					Message message = provideQueueConsumer().nextDelivery();
					pendingReceivedMessages.put(message);
					receiveCount.incrementAndGet();
				} catch (InterruptedException e) {
					// Restores the interrupt flag, which ends the loop.
					Thread.currentThread().interrupt();
				} catch (ShutdownSignalException e) {
					LOG.warn(e, "connection shutdown");
					consecutiveFailures++;
				} catch (CircuitBreakerException e) {
					consecutiveFailures++;
				} catch (Throwable t) {
					consecutiveFailures++;
					if (LOG.isDebugEnabled()) {
						LOG.error(t, "Error while receiving message; continue waiting for more messages.");
					} else {
						LOG.error("Error while receiving work; continue waiting for more messages:{0}", t.getMessage());
					}
				}
			}
		}

		private void sleep(int consecutiveFailures) {
			try {
				if (consecutiveFailures == 0) {
					return;
				}
				// The delay comes from BackoffUtils, given 15 s, 250 and 60 s and the failure
				// count.
				long sleepTime = BackoffUtils.exponentialBackoff(TimeUnit.SECONDS.toMillis(15), 250, TimeUnit.SECONDS.toMillis(60), consecutiveFailures);
				LOG.info("Sleeping {0}ms due to listening error", sleepTime);
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

		}
	}

    private QueueConsumer provideQueueConsumer() throws IOException {
        // Created lazily and started once with this queue's routing key; it is kept across stop
        // and restart of receiving.
        if (queueConsumer == null) {
            queueConsumer = MessagingFactory.get().createQueueConsumer(exchange, queueName, durable, autoack, routingKey);
            queueConsumer.start();
        }
        return queueConsumer;
    }
}
