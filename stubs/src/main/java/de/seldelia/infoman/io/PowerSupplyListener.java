package de.seldelia.infoman.io;

/**
 * Callback interface of the power supply device API; it stands beside the power supply stand-in,
 * which calls it.
 */
public interface PowerSupplyListener {

	void batteryCharging(boolean state);

	void batteryFault(boolean state);

	void batteryReadyToCharge(boolean state);

	void batteryTopOfCharge(boolean state);

	void powerSupplyBatteryVoltage(double voltage);

	void powerSupplyBatteryVoltageRaw(int voltage);

	void powerSupplyMode(int mode);

	void powerSupplyVoltage(double voltage);

	void powerSupplyVoltageRaw(int voltage);
}
