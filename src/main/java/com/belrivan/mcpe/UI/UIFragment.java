/*
 * Base for the app's view-backed screens. The constructor inflates a layout without attaching it,
 * and add, replace and remove attach or detach that view in the given container, reporting each
 * change to state listeners. Subclasses supply findViews and start, which add calls in that order
 * right after attaching.
 */
package com.belrivan.mcpe.UI;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrivan.mcpe.MainActivity;

import java.util.ArrayList;

public abstract class UIFragment {

    public View v;
    public enum State{
        ADDED, REMOVED, INFLATED
    }
    public State state;
    public ViewGroup container;
    public MainActivity activity;

    ArrayList<StateListener> stateListeners = new ArrayList<>();
    public interface StateListener {
        void onStateChanged(State state);
    }
    public void addStateListener(StateListener listener){
        stateListeners.add(listener);
    }

    public UIFragment(int layout, ViewGroup container, MainActivity activity){
        this.container = container;
        this.activity = activity;

        this.v = LayoutInflater.from(activity).inflate(layout, container, false);

        // INFLATED is set here, before any listener can be registered, so listeners never hear
        // this state.
        setState(State.INFLATED);
    }

    public abstract void findViews();

    public abstract void start();

    public void add(){
        // With a null container, add, replace and remove do nothing and the state stays as it was.
        if(container != null){
            container.addView(v);

            findViews();
            start();

            setState(State.ADDED);
        }
    }

    public<T extends View> T find(int id){
        return v.findViewById(id);
    }

    public void replace(){
        if(container != null){
            // Every view in the container is removed, not only this fragment's, before this one is
            // attached.
            container.removeAllViews();
            add();
        }
    }

    public void remove(){
        if(container != null){
            container.removeView(v);

            setState(State.REMOVED);
        }
    }

    void setState(State state){
        this.state = state;

        for(StateListener listener : stateListeners){
            listener.onStateChanged(state);
        }
    }
}
