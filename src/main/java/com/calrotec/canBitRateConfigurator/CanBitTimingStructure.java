/*
 * Holds one CAN bit timing candidate as raw register fields, each one less than its length in TQ.
 * It packs them into three hex register strings of at least two digits and a readable summary.
 */
package com.calrotec.canBitRateConfigurator;

/**
 * 
 * This struct containts the can timing period and the associated quanta, all
 * timing period are represented in TQ.
 */
public class CanBitTimingStructure
{
	int brp;
	
	int prs;

	int phs1;

	int phs2;

	int sjw;

	int smp;

	int baudRate;
	
	int clkIo;

	public int getClkIo()
	{
		return clkIo;
	}

	public void setClkIo(int clkIo)
	{
		this.clkIo = clkIo;
	}

	public int getBaudRate()
	{
		return baudRate;
	}

	public void setBaudRate(int baudRate)
	{
		this.baudRate = baudRate;
	}

	float samplingPoint;

	public int getBrp()
	{
		return brp;
	}

	public void setBrp(int brp)
	{
		this.brp = brp;
	}

	public int getPhs1()
	{
		return phs1;
	}

	public void setPhs1(int phs1)
	{
		this.phs1 = phs1;
	}

	public int getPhs2()
	{
		return phs2;
	}

	public void setPhs2(int phs2)
	{
		this.phs2 = phs2;
	}

	public int getPrs()
	{
		return prs;
	}

	public void setPrs(int prs)
	{
		this.prs = prs;
	}

	public float getSamplingPoint()
	{
		return samplingPoint;
	}

	public void setSamplingPoint(float samplingPoint)
	{
		this.samplingPoint = samplingPoint;
	}

	public int getSjw()
	{
		return sjw;
	}

	public void setSjw(int sjw)
	{
		this.sjw = sjw;
	}

	public String getTCAN1()
	{
		// BRP sits above bit 0, so brp 3 gives 6, printed "0x06".
		return integerToHex(brp << 1);
	}

	public String getTCAN2()
	{
		int sjw_Tcan2 = sjw << 5;
		int prs_Tcan2 = prs << 1;

		int cumul = sjw_Tcan2 | prs_Tcan2;
		return integerToHex(cumul);
	}

	public String getTCAN3()
	{
		int phs1_Tcan3 = phs1 << 1;
		int phs2_Tcan3 = phs2 << 4;

		// For example phs1 3, phs2 2 and smp 0 give 0x20 | 0x06, printed "0x26".
		int cumul = phs2_Tcan3 | phs1_Tcan3 | smp;
		return integerToHex(cumul);
	}

	@Override
	public String toString()
	{
		// The float cast before dividing avoids integer division: brp 1 with clkIo 16 (MHz) gives
		// 0.125 µs. Tbit adds 1 to each of the three segments plus one more TQ, hence +4.
		float tscl = (float) (brp + 1) / clkIo;// us

		return String.format(
				"Sampling Point=%2.2f%% Tscl=%2.3f" + '\u00B5' + "s | Tbit=%02dTQ | Tprs=%3dTQ | Tphs1=%3dTQ | Tphs2=%3dTQ | Tsjw=%3dTQ",
				samplingPoint, tscl, (prs + phs1 + phs2 + 4), prs + 1, phs1 + 1, phs2 + 1, sjw + 1);
	}

	private String integerToHex(int i)
	{

		// Pads single hex digits so values 0 to 15 also show two digits, e.g. 6 becomes "0x06".
		if (i < 16)
		{
			return "0x0" + Integer.toHexString(i);
		}
		else
		{
			return "0x" + Integer.toHexString(i);
		}

	}

	public int getSmp()
	{
		return smp;
	}

	public void setSmp(int smp)
	{
		this.smp = smp;
	}

}
