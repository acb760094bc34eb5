/*
 * Tracks an owner's current and previous state; changeState exits the old state before entering
 * the new one.
 */
package com.game.state;

import com.game.Global;

public class StateMachine {
	 private Object owner = null;

	 public StateBase      curState  = null;
	 public StateBase      lastState = null;

	 public StateMachine(Object owner){

		 this.owner  = owner;
	 }

	 public void changeState(StateBase state){
		 if(curState != null){
			 curState.exit(owner);
		 }
		 // Because the outgoing state becomes lastState, repeated toLastState calls toggle between
		 // two states.
		 if (lastState != curState){
			 lastState = curState;
		 }
		 if(Global.loggerDebug){
			 String old_log = (curState != null)?curState.getClass().getSimpleName():"null";
			 Global.logger.info(owner+" ["+old_log +"]to[" + state.getClass().getSimpleName() + "]");
		 }
		 curState  = state;
		 curState.enter(owner);
	 }

	 public void toLastState(){
		 if(lastState == null)return;
		 changeState(lastState);
	 }

	 /**
	  * curState must first be set through changeState, or these calls fail.
	  */
	 public void toNextState(){
		curState.toNextState(owner);
	 }

	 public void execute(String cmd,int gid,Object param){
		 curState.execute(owner,cmd,gid,param);
	 }
}
