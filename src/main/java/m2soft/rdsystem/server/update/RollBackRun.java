/*
 * Background thread that runs RollBack.rollBackStart for each list index in order, then marks that
 * RollBack complete for pollers.
 */
package m2soft.rdsystem.server.update;

import java.util.Vector;

class RollBackRun extends Thread
{
    RollBack rb = null;
    Vector vlist = null;

    public RollBackRun(RollBack rb, Vector vlist)
    {
         super("RDServer RollBackRun");

        this.rb = rb;
        this.vlist = vlist;
    }
    public void run()
    {
        for(int i =0; i <vlist.size(); i++)
        {
            rb.rollBackStart(i);
        }

        rb.setRbcomplete(true);        
    }        
}
