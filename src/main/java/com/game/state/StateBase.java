/*
 * Lifecycle and command hooks for an owner of type T; each defaults to a no-op.
 */
package com.game.state;

public abstract class StateBase<T> {
	public void enter(T gameObjec){}
	public void exit(T gameObjec){}
	public void toNextState(T gameObjec){}
	public void execute(T gameObject,String cmd,int gid,Object param){}
	public void reload(T gameObject){};
}
