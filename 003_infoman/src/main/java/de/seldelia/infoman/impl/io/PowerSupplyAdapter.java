/*
 * Copies power-supply readings and state flags onto the shared Main.blackboard, under item names
 * looked up in a Properties configuration. init must run first, because it stores the properties
 * that every setItem reads. On the target platform, init also fetches the power service, publishes
 * the current supply mode, then passes this adapter to the power supply's init and addListener.
 * Each callback maps to one configuration key, and the setItem overloads skip the write when that
 * key is missing or blank, so unmapped readings are dropped.
 */
package de.seldelia.infoman.impl.io;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.io.PowerManagement;
import de.seldelia.infoman.io.PowerSupplyListener;
import de.seldelia.infoman.io.linux.PlatformUtil;
import de.seldelia.infoman.io.util.InfomanIOUtil;

import java.util.Properties;

public class PowerSupplyAdapter implements PowerSupplyListener
{
	/**
	 * Assigned by init; each setItem calls getProperty on it, so a callback arriving before init
	 * throws NullPointerException.
	 */
	private Properties properties;

	public void batteryCharging(boolean state)
	{
		setItem("powersupply.batteryChargingItem", state);
	}

	public void batteryFault(boolean state)
	{
		setItem("powersupply.batteryFaultItem", state);
	}

	public void batteryReadyToCharge(boolean state)
	{
		setItem("powersupply.batteryReadytoChargeItem", state);
	}

	public void batteryTopOfCharge(boolean state)
	{
		setItem("powersupply.batteryTopOfChargeItem", state);
	}

	public void init(Properties properties) throws Exception
	{
		this.properties = properties;
		
		if (PlatformUtil.isTargetPlatform())
		{
			PowerManagement powerManagement = (PowerManagement) InfomanIOUtil.getSharedInstance().getServiceImpl("infoman.service.power");
			
			// Seeds the blackboard with the mode read now, before this adapter is registered for
			// later changes.
			powerSupplyMode(powerManagement.getPowerSupply().getPowerSupplyMode());
			powerManagement.getPowerSupply().init(this);
			powerManagement.getPowerSupply().addListener(this);
		}
	}

	public void powerSupplyBatteryVoltage(double voltage)
	{
		setItem("powersupply.batteryVoltageItem", voltage);
	}

	public void powerSupplyBatteryVoltageRaw(int voltage)
	{
		setItem("powersupply.batteryVoltageItemRaw", voltage);
	}

	public void powerSupplyMode(int mode)
	{
		setItem("powersupply.supplyModeItem", mode);
		
		// Mode 1 sets the battery flag and clears the normal flag; any other value, for example 0
		// or 2, does the reverse, so when both keys are configured the two flags always disagree.
		switch (mode)
		{
			// mode 1: running on battery
			case 1:
			{
				setItem("powersupply.mode.batteryItem", true);
				setItem("powersupply.mode.normalItem", false);
				break;
			}
			default:
			{
				setItem("powersupply.mode.normalItem", true);
				setItem("powersupply.mode.batteryItem", false);
				break;
			}
		}
	}

	public void powerSupplyVoltage(double voltage)
	{
		setItem("powersupply.voltageItem", voltage);
	}

	public void powerSupplyVoltageRaw(int voltage)
	{
		setItem("powersupply.voltageItemRaw", voltage);
	}

	protected void setItem(String key, boolean state)
	{
		String item = properties.getProperty(key);
				
		// An absent or whitespace-only key means the reading is not mapped to any blackboard item.
		if (item != null && !item.trim().equals(""))
		{
			Main.blackboard.put(item, state ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	protected void setItem(String key, double value)
	{
		String item = properties.getProperty(key);
				
		if (item != null && !item.trim().equals(""))
		{
			Main.blackboard.put(item, new Double(value));
		}
	}

	protected void setItem(String key, int value)
	{
		String item = properties.getProperty(key);
				
		if (item != null && !item.trim().equals(""))
		{
			Main.blackboard.put(item, new Integer(value));
		}
	}
}
