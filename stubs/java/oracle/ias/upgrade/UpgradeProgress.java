/*
 * Stand-in for the upgrade framework's progress bar, on the console: every call prints one line with
 * the steps done against the total that the host set.
 */
package oracle.ias.upgrade;

public class UpgradeProgress {

    private int m_totalCount;

    private int m_currentCount;

    public void setTotalCount(int totalCount) {
        m_totalCount = totalCount;
    }

    public void incCurrentCount() {
        m_currentCount++;
        print("step done");
    }

    public void setCurrentItemName(String itemName) {
        print(itemName);
    }

    public void statusUpgrading() {
        print("upgrading");
    }

    public void statusUpgraded() {
        print("upgraded");
    }

    public void statusValid() {
        print("valid");
    }

    private void print(String what) {
        System.out.println("[" + m_currentCount + "/" + m_totalCount + "] " + what);
    }
}
