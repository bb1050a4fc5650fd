package com.ixvavel.sixninexiu.thridfunc.wwjsupport.util;

/**
 * States of one claw-machine round, as seen by the player:
 * Ended (no round) -> Applying (apply sent) -> WaitingBoard (in the queue) -> ConfirmBoard (paid, waiting
 * for the machine to accept) -> Boarding (controlling the claw) -> WaitingGameResult (claw dropped) -> Ended.
 */
public enum BoardState {
	Ended,
	Applying,
	WaitingBoard,
	ConfirmBoard,
	Boarding,
	WaitingGameResult
}
