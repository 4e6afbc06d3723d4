/*
 * Runs one CPPGRequest call on a thread; the constructor maps an invocation name to functionRun,
 * and run() dispatches on it.
 */
package sv.cppgservlet;

public class CPPGRequestThread extends CPPGRequest implements Runnable {

    /**
     * 0 selects sendPython and is also the default, so any name except "sendPython2" selects it.
     * "sendPython2" sets 1, which run() ignores.
     */
    protected int functionRun=0;

    protected Object[] params;

    public CPPGRequestThread(String servlet,String whichInvocation,Object[] params){
        super(servlet);
        if ("sendPython".equals(whichInvocation)) this.functionRun = 0;
        if ("sendPython2".equals(whichInvocation)) this.functionRun = 1;
        this.params = params;
    }

    public void run(){
        System.out.println("Thread is Running");

        switch(functionRun){
        case 0:
            this.sendPython((String)params[0],(String)params[1],(String)params[2]);
            break;
        default:
            break;
        }


    }

}
