/*
 * Runnable that calls setupVote on the chat activity when run; it also keeps the payment-check
 * handler passed in at construction.
 */
package com.dalvadex.bpo.act.chat;

class SetupVoteRunnable implements Runnable {
    SetupVoteRunnable(GroupChatAct.CheckPaymentHandler checkPaymentHandler, GroupChatAct act) {
		this.handler = checkPaymentHandler;
		this.act = act;
	}

	final GroupChatAct.CheckPaymentHandler handler;
	private final GroupChatAct act;

	@Override
	public void run() {
        act.setupVote();
    }
}
