package com.cymelia.parc.pda.clustering2;

/**
   I represent a way that a SimpleCluster2 can show/unshow itself.
 */
public interface IShowCluster2 
{
     /**
      * Both show and unShow return an Object whose meaning each implementation defines.
      */
     Object show(long start_time, long end_time);
    Object unShow(long time);

    //used to get an id for the cluster being shown.
    String getPrintString();

    void describe();
}
