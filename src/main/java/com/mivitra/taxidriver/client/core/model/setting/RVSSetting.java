/*
 * Records revision counters for user info, operation, inbox, masked phone numbers and per-fleet
 * data, plus a version string, and decides whether another copy differs from this one. isChanged
 * compares the counters and version directly and hands the fleet comparison to the other object's
 * private helper.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import com.mivitra.taxidriver.client.core.model.fleet.FleetRevision;

import java.io.Serializable;
import java.util.List;

public class RVSSetting implements Serializable {

	private String version 				= "4.6.1602";
	private int userInfo;
	private int operation;
	private int inbox;
    private List<FleetRevision> fleetInfo;
    private int maskedPhoneNumber;

    public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(int userInfo) {
		this.userInfo = userInfo;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getInbox() {
		return inbox;
	}

	public void setInbox(int inbox) {
		this.inbox = inbox;
	}

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    /**
     * Walks this object's list and, for each entry, looks in the argument for fleets with the same
     * id. Fleets present in only one list are skipped, so adding or removing a fleet alone does
     * not count as a change. Both lists and every fleetId must be non-null.
     */
    private boolean isFleetInfoChanged(List<FleetRevision> mFleetInfo) {
        boolean res = false;
        outerLoop:
        for (FleetRevision disFleetRevision : fleetInfo) {
            for (FleetRevision fleetRevision : mFleetInfo) {
                if (disFleetRevision.getFleetId().equals(fleetRevision.getFleetId())) {

                    // Example: both lists hold fleet A, and getFareFlat returns 3 on one side and
                    // 4 on the other. The condition holds, res becomes true, and the labeled break
                    // stops both loops.
                    if (disFleetRevision.getFleetInfo() != fleetRevision.getFleetInfo()
                            || disFleetRevision.getFareFlat() != fleetRevision.getFareFlat()
                            || disFleetRevision.getFareLocation() != fleetRevision.getFareLocation()
                            || disFleetRevision.getFareNormal() != fleetRevision.getFareNormal()
                            || disFleetRevision.getFleetFare() != fleetRevision.getFleetFare()
                            || disFleetRevision.getVehicleType() != fleetRevision.getVehicleType()) {
                        res = true;
                        break outerLoop;
                    }
                }
            }
        }
        return res;
    }

	public boolean isChanged(RVSSetting mSetting){
        boolean isChanged;
        boolean isChangeUser        = mSetting.userInfo != userInfo;
        boolean isChangeVersion     = !mSetting.version.equals(version);
        // Called on mSetting, so its list drives the outer loop; inbox is not part of this
        // comparison.
        boolean isChangeFleet       = mSetting.isFleetInfoChanged(this.fleetInfo);
        boolean isChangeOperation   = mSetting.operation != operation;
        boolean isChangeMakesPhone   = mSetting.maskedPhoneNumber != maskedPhoneNumber;

        isChanged                   = isChangeUser || isChangeVersion || isChangeFleet || isChangeOperation || isChangeMakesPhone;

        return isChanged;
    }
}
