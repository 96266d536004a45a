package threading;

final class PriorityThread extends Thread
{
    PriorityThread(Runnable runnable)
    {
        super(runnable);
    }

    /**
     * setThreadPriority applies to the calling thread, so it is set here, on the new thread.
     */
    @Override
    public final void run()
    {
        // Run below the default thread priority
        android.os.Process.setThreadPriority(9);
        super.run();
    }

}
