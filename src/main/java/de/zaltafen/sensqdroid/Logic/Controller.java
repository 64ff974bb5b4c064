package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import java.util.ArrayList;

@SuppressWarnings("StatementWithEmptyBody")
public class Controller {

    private final static String TAG = "Controller";

    private String identifier = null;
    private int size = 0;
    private Loop head = null;
    private Loop tail = null;

    //default Controller
    private Controller(){


    }

    //Creates new controller and sets identifier for lateron function call
    public Controller(String identifier){
        this.identifier = identifier;
    }


    //Adding new loop to head of doubled linked list
    private void addLoopAtStart(Loop loop){
        // Only reached through addLoopAtEnd on an empty list, so in practice only the first loop
        // is added here.
        if(size == 0){
            //1. Loop
            head = loop;
            tail = loop;
            // head was just set to loop, so the only loop points to itself in both directions.
            loop.setNextLoop(head);
            loop.setLastLoop(head);

            size++;

            loop.setController(this);

        }else{
            head.setLastLoop(loop);
            loop.setNextLoop(head);
            head = loop;

            //Head und Tail verbinden
            head.setLastLoop(tail);
            tail.setNextLoop(head);

            size++;

            loop.setController(this);
        }

    }

    //Adding new loop to tail of doubled linked list
    public void addLoopAtEnd(Loop loop){

        //1. Loop
        if(size == 0){

            addLoopAtStart(loop);

        }else{

            loop.setLastLoop(tail);

            tail.setNextLoop(loop);
            tail = loop;
            tail.setNextLoop(head);

            //Tail und Head verbinden
            head.setLastLoop(tail);

            size ++;

            loop.setController(this);
        }

    }


    //Removing loop at head from doubled linked list
    public void deleteLoopFromStart(){

        if(size == 0){
            //empty list
        } else if( size == 1) {

            head.setNextLoop(null);
            head.setLastLoop(null);
            size--;

        }else{
            // The second loop becomes head and is joined to tail to keep the ring closed.
            head = head.getNextLoop();
            head.setLastLoop(tail);
            tail.setNextLoop(head);
            size--;
        }
    }


    //Remove loop at tail from doubled linked list
    public void deleteLoopFromEnd(){

        if(size == 0){
            //empty list
        } else if ( size == 1 ){

            head.setNextLoop( null);
            head.setLastLoop( null);

            tail.setNextLoop( null);
            tail.setLastLoop( null);

            size--;

        } else if (size == 2){
            tail.setLastLoop(null);
            tail.setNextLoop(null);

            // With two loops, head becomes the only loop and must link to itself to keep the ring
            // closed.
            head.setNextLoop(head);
            head.setLastLoop(head);

            tail = head;
            size--;

        }else {


            Loop loop = head;
            // Walks forward from head until the predecessor of tail is found, so removal from the
            // end takes time proportional to size.
            for (int i = 1; i<=size; i++){
                Loop nextLoop = loop.getNextLoop();
                if(nextLoop == tail){
                    //predecessor of tail becomes new tail
                    tail = loop;
                    tail.setNextLoop(head);

                    head.setLastLoop(tail);
                    size--;
                    break;
                }
                loop = nextLoop;

            }
        }
    }


    //returns size of loop counts
    public int getSize(){
        return size;
    }


    //usually called by scenario, if one ore more triggers were occurred
    public void start(){

        Log.d(TAG, "start: trigger: CONTROLLER.START");

        // Needs at least one loop, since head is dereferenced. Head is handed tail, its
        // predecessor in the ring, as its incoming trigger.
        head.setIncomingTrigger(tail);

        Log.d(TAG, "Trigger: start: Start scenario from beginning");

    }


    //Sets controller identifier
    public void setIdentifier(String identifier){
        this.identifier = identifier;
    }


    //returns current identifier
    public String getIdentifier(){
        return this.identifier;
    }


    //Stops controller from all loops
    public void stopController(){

        ArrayList<Loop> loops = new ArrayList<>();
        Loop loop  = head;

        loops.add(loop);

        // Follows next links from head up to the loop before tail, then adds tail. Needs a
        // non-empty list.
        while( loop.getNextLoop() != tail ){
            loop = loop.getNextLoop();
            loops.add(loop);
        }
        loops.add(tail);

        for(Loop stoppedLoop: loops){
            stoppedLoop.setLoopActive(false);
        }

    }

    public Loop getHead() {
        return head;
    }
}
