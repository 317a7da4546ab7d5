/*
 * Runs several Runnables at their own intervals from one Timer thread. The scheduler is itself a
 * TimerTask that fires every period ms from construction; on each tick it adds period to each
 * occupied slot's counter and runs that task once the counter reaches its interval. Tasks live in
 * a fixed array of slots.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class TaskScheduler extends TimerTask {

    private final long period;
    private final Timer timer = new Timer();
    private final Runnable[] tasks;
    /**
     * Per slot: the interval, then the ms accumulated since the last run.
     */
    private final int[][] timing;

    public TaskScheduler(int period, int maximumTasks) {
        this.tasks = new Runnable[maximumTasks];
        this.timing = new int[maximumTasks][2];
        this.period = period;
        this.timer.schedule(this, 0L, this.period);
    }

    /**
     * Adding a task that is already present returns true and keeps its old interval; a full table
     * returns false.
     */
    public final boolean addTask(Runnable task, int interval) {
        int index;
        for (index = 0; index < this.tasks.length; index++) {
            if (task.equals(this.tasks[index])) {
                return true;
            }
        }
        for (index = 0; index < this.tasks.length; index++) {
            if (this.tasks[index] == null) {
                this.tasks[index] = task;
                this.timing[index][0] = interval;
                // The counter starts at the interval, so the first run comes on the next tick.
                this.timing[index][1] = interval;
                return true;
            }
        }
        return false;
    }

    public final void removeTask(Runnable task) {
        for (int index = 0; index < this.tasks.length; index++) {
            // Clears every slot holding an equal task.
            if (task.equals(this.tasks[index])) {
                this.tasks[index] = null;
            }
        }
    }

    public final void run() {
        for (int index = 0; index < this.tasks.length; index++) {
            Runnable task = this.tasks[index];
            if (task != null) {
                int[] slot = this.timing[index];
                slot[1] += this.period;
                // With period 100 and interval 250, runs fall on ticks 1, 4 and 7, because after
                // each run the counter goes 100, 200, 300.
                if (this.timing[index][1] >= this.timing[index][0]) {
                    task.run();
                    this.timing[index][1] = 0;
                }
            }
        }

    }
}
