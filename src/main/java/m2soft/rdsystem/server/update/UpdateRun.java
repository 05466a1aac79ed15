/*
 * Background thread that runs RDServerUpdateImpl.update for each index from 0 up to and including
 * getFileNum, then flags completion.
 */
package m2soft.rdsystem.server.update;

class UpdateRun extends Thread
{
    RDServerUpdateImpl ru = null;
    
    public UpdateRun(RDServerUpdateImpl ru)
    {
        super("RDServer UpdateRun");

        this.ru = ru;
    }
    public void run()
    {
        for(int i =0; ru.getFileNum() >= i; i++)
        {
            ru.update(i);
        }

        ru.setUpdateComplete(true);        
    }
}
