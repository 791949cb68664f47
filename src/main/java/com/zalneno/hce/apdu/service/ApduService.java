/*
 * Answers card-reader APDUs for host card emulation and keeps the file contents in preferences,
 * under the AID chosen by the last SELECT. Each command is parsed into hex strings for CLA, INS,
 * P1, P2, the fifth byte and the data. It is then sent to a branch by its first two bytes. GET
 * CHALLENGE stores a random challenge in a field. Each UPDATE BINARY or UPDATE RECORD needs that
 * challenge to check an 8-hex-character MAC over the header and payload, and clears it once the
 * check passes. So a reader must SELECT first and fetch a new challenge before each write. READ
 * BINARY needs no challenge.
 */
package com.zalneno.hce.apdu.service;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import com.zalneno.hce.apdu.ApduConstant;
import com.zalneno.hce.apdu.ApduCommand;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.HexUtils;
import com.zalneno.hce.utils.MacCalculator;
import com.zalneno.hce.utils.PreferenceHelper;
import com.zalneno.hce.utils.StringUtils;

public class ApduService extends HostApduService {

	/**
	 * Preference namespace for all file reads and writes; stays empty until a SELECT sets it, and
	 * it survives deactivation.
	 */
	private String aid = "";
	/**
	 * Pending challenge as hex; the empty string means none has been issued or the last one was
	 * used.
	 */
	private String challenge = "";

	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

		//解析命令apdu
		ApduCommand command = parseCommand(commandApdu);
		if(command == null){
			// Null means fewer than five bytes, or a fifth byte that claims more data than was
			// sent.
			return hexToBytes(ApduConstant.swMemoryFailure);
		}

		//创建MAC时的challenge
		if(isGetChallengeCommand(commandApdu)){
			// The fifth byte is taken as the byte count, and twice it is passed as the hex length,
			// e.g. 04 asks for 8 characters.
			challenge = HexUtils.randomHex(HexUtils.parseHexInt(command.getLc())*2);
			//创建成功，返回challege
			return hexToBytes(challenge+ApduConstant.swSuccess);
		}
		//更新二进制
		else if(isUpdateBinaryCommand(commandApdu)){
			//尚未获取challenge
			if("".equals(challenge)){
				return hexToBytes(ApduConstant.swRefDataInvalid);
			}
			// L counts hex characters, so a fifth byte of 0C gives 24: 16 of payload, then 8 of
			// MAC; L < 8 keeps the substrings below in range.
			int L = HexUtils.parseHexInt(command.getLc())*2;
			//检测报文长度是否为L
			if(L < 8 || command.getData().length() != L){
				return hexToBytes(ApduConstant.swWrongLength);
			}
			//命令数据 = data||MAC（最后8个十六进制字符）
			String data = command.getData();
			String datas = data.substring(0,L-8);
			//计算MAC8
			String _macs = command.getCla()+command.getIns()+command.getP1()+command.getP2()+
					command.getLc()+datas;
			// The MAC input is the five header bytes in hex plus the payload without its MAC, so
			// changing any header byte invalidates it.
			String mac2 = MacCalculator.calculateMac(_macs, ApduConstant.unusedBytes,challenge);
			//检验mac8
			if(!command.getData().substring(L-8,L).equals(mac2)){
				// A failed MAC leaves the challenge in place, so the reader may retry with it.
				return hexToBytes(ApduConstant.swIncorrectData);
			}
			// Clearing here makes one challenge authorize exactly one write.
			challenge = "";
			String p1 = command.getP1();
			String p1Binary = HexUtils.hexToBinary(p1);
			//P1最高位为1时，由低5位的短文件标识符指定文件
			if("1".equals(p1Binary.substring(0,1))){
				//短文件标识符
				String p1Binary_tail = p1Binary.substring(3,8);
				// The file id is the low five bits of P1, e.g. P1 85 is 10000101, top bit set, id
				// bits 00101; it is padded to four characters by StringUtils.padLeft.
				String binaryFileName = StringUtils.padLeft(HexUtils.binaryToHex(p1Binary_tail), 4);
				//binaryFileName 转化为4个16进制字符
				//获取binaryFileName对应的值
				String binarySourceFileData = PreferenceHelper.getInstance().getString(getApplicationContext(), aid, binaryFileName);
				//P2为写入偏移
				int offset = HexUtils.parseHexInt(command.getP2())*2;
				// Writes only overwrite inside an existing stored value; a missing file or a write
				// past its end gets wrong length, so files never grow.
				if(binarySourceFileData == null || offset < 0 || offset + datas.length() > binarySourceFileData.length()){
					return hexToBytes(ApduConstant.swWrongLength);
				}
				StringBuffer binaryNewsourceFileData = new StringBuffer();
				// Splices the payload in at the offset, e.g. stored 00112233 with P2 01 (offset 2)
				// and payload AABB becomes 00AABB33.
				binaryNewsourceFileData.append(binarySourceFileData.substring(0,offset)+datas+binarySourceFileData.substring(offset+datas.length(),binarySourceFileData.length()));
				PreferenceHelper.getInstance().putString(getApplicationContext(), aid, binaryFileName, binaryNewsourceFileData.toString());
				Log.i("binaryFileName", binaryFileName);
				Log.i("write data", binaryNewsourceFileData.toString());
				return hexToBytes(ApduConstant.swSuccess);
			}
		}

		//读二进制
		else if(isReadBinaryCommand(commandApdu)){
			// Unlike UPDATE BINARY, the file id is taken from the low five bits of P1 whether or
			// not the top bit is set.
			String binaryFileName = StringUtils.padLeft(HexUtils.binaryToHex(HexUtils.hexToBinary(command.getP1()).substring(3, 8)),4);
			//获取binaryFileName对应的值
			String binarySourceFileData = PreferenceHelper.getInstance().getString(getApplicationContext(), aid, binaryFileName);
			//P2为读取偏移
			int offset = HexUtils.parseHexInt(command.getP2())*2;
			if(binarySourceFileData == null || "".equals(binarySourceFileData)){
				return hexToBytes(ApduConstant.swWrongLength);
			}
			// Here the fifth byte is the expected length; 0 means everything from the offset, e.g.
			// a 16-character file with P2 02 returns the last 12 characters.
			int datalen = HexUtils.parseHexInt(command.getLc());
			//如果没有指定长度，返回所有数据
			if(datalen == 0){
				datalen = binarySourceFileData.length() - offset;
			}else{
				//获取指定长度数据
				datalen = datalen*2;
			}
			// Checking offset against the length first also catches the negative length that Le 0
			// with a large offset produces.
			if(offset < 0 || offset > binarySourceFileData.length() || offset + datalen > binarySourceFileData.length()){
				return hexToBytes(ApduConstant.swWrongLength);
			}
			StringBuffer binaryNewsourceFileData = new StringBuffer();
			binaryNewsourceFileData.append(binarySourceFileData.substring(offset,offset+datalen));
			return hexToBytes(binaryNewsourceFileData.toString()+ApduConstant.swSuccess);
		}
		//更新记录
		else if(isUpdateRecordCommand(commandApdu)){
			//尚未获取challenge
			if("".equals(challenge)){
				return hexToBytes(ApduConstant.swRefDataInvalid);
			}
			int L = HexUtils.parseHexInt(command.getLc())*2;
			//检测报文长度是否为L
			if(L < 8 || command.getData().length() != L){
				return hexToBytes(ApduConstant.swWrongLength);
			}
			//命令数据 = data||MAC（最后8个十六进制字符）
			String data = command.getData();
			String datas = data.substring(0,L-8);
			//计算MAC8
			String _macs = command.getCla()+command.getIns()+command.getP1()+command.getP2()+
					command.getLc()+datas;
			String mac2 = MacCalculator.calculateMac(_macs, ApduConstant.unusedBytes,challenge);
			//检验mac8
			if(!command.getData().substring(L-8,L).equals(mac2)){
				return hexToBytes(ApduConstant.swIncorrectData);
			}else{
				challenge = "";
				//P2前5位是记录文件标识符
				String binp2 = HexUtils.hexToBinary(command.getP2()).substring(0,5);
				// The record file id is the top five bits of P2, e.g. C4 is 11000100, giving 11000
				// (0x18); it is only logged, not used to pick the storage key.
				String recordFileName = StringUtils.padLeft(HexUtils.binaryToHex(binp2), 4);
				//新增一条记录数据，保存到 0018-1 至 0018-10 中第一个空位置
				int i = 1;
				// Appends to the first empty or absent slot among ten fixed keys; records are
				// never replaced.
				for(;i<=10;i++){
					String temp = PreferenceHelper.getInstance().getString(getApplicationContext(), aid, "0018-"+i);
					if(!"".equals(temp) && temp != null){

					}else{
						PreferenceHelper.getInstance().putString(getApplicationContext(), aid, "0018-"+i, datas);
						break;
					}
				}

				if(i > 10){
					// All ten slots are full: the challenge is already used, yet nothing is
					// written.
					return hexToBytes(ApduConstant.swMemoryFailure);
				}
				Log.i("recordFileName", recordFileName);
				Log.i("write data", datas);
				return hexToBytes(ApduConstant.swSuccess);
			}
		}
		//选择命令（CLA：0X00，INS：0XA4）
		else if(isSelectCommand(commandApdu)){
			//如果命令数据是F0010203040506，返回保存的用户标识
			if(command.getData().equals("F0010203040506")){
				// This data value returns the stored user key from the app package's preferences,
				// not from the AID namespace.
				return hexToBytes(PreferenceHelper.getInstance().getString(this,ApduConstant.packageName,Contants.userUniqueKey)+ApduConstant.swSuccess);
			}else{
				//设置应用aid（小写，去掉第一个字符）
				if(command.getData().length() < 1){
					// Without this guard, substring(1) on empty data would throw.
					return hexToBytes(ApduConstant.swWrongLength);
				}
				aid = command.getData().toLowerCase();
				// The AID is the lowercased data minus its first character, e.g. A0B1C2 becomes
				// 0b1c2.
				aid = aid.substring(1, aid.length());
				return hexToBytes(ApduConstant.swSuccess);
			}
		}

		return hexToBytes(ApduConstant.swInsNotSupported);
	}

	@Override
	public void onDeactivated(int reason) {
		// Drops the challenge when the reader goes away, so it cannot authorize a write in a later
		// session.
		challenge = "";
	}
	
	private boolean isSelectCommand(byte[] apduCommand) {
        return apduCommand.length >= 2  && apduCommand[0] == 0x00 && apduCommand[1] == (byte)0xA4;
    }
	private boolean isReadBinaryCommand(byte[] apduCommand) {
        return apduCommand.length >= 2  && apduCommand[0] == 0x00 && apduCommand[1] == (byte)0xB0;
    }
	private boolean isUpdateBinaryCommand(byte[] apduCommand) {
        // The two update commands match only with CLA 04, the others only with CLA 00.
        return apduCommand.length >= 2  && apduCommand[0] == 0x04 && apduCommand[1] == (byte)0xD6;
    }
	private boolean isGetChallengeCommand(byte[] apduCommand) {
        return apduCommand.length >= 2  && apduCommand[0] == 0x00 && apduCommand[1] == (byte)0x84;
    }
	private boolean isUpdateRecordCommand(byte[] apduCommand) {
        return apduCommand.length >= 2  && apduCommand[0] ==  0x04 && apduCommand[1] == (byte)0xDC;
    }  
	
    private ApduCommand parseCommand(byte[] apduCommand){
    	ApduCommand command = new ApduCommand();
        if (apduCommand.length < 5) return null;
        byte cla  = apduCommand[0];
        byte ins  = apduCommand[1];
        byte p1   = apduCommand[2];
        byte p2   = apduCommand[3];
        byte len  = apduCommand[4];
        // The fifth byte is also stored as hex below, and the update branches read that hex form
        // as the data length.
        int lc = HexUtils.encodeBerLength(len);
        //解析正文：命令头5字节之后的Lc个字节
        String reqHex = HexUtils.bytesToHex(apduCommand);
        Log.i("apdu req:",reqHex);
        command.setCla(HexUtils.byteToHex(cla));
        command.setIns(HexUtils.byteToHex(ins));
        command.setP1(HexUtils.byteToHex(p1));
        command.setP2(HexUtils.byteToHex(p2));
        command.setLc(HexUtils.byteToHex(len));
        if(apduCommand.length == 5){
        	command.setData("");
        }else{
        	if(lc < 0 || lc + 5 > apduCommand.length){
        		return null;
        	}
        	// Header bytes take the first 10 hex characters, so the data runs from character 10 to
        	// 10 + 2 × lc.
        	command.setData(reqHex.substring(10, lc*2+10));
        }
        Log.i("apdu info:",command.toString());
        return command;
    }

	private byte[] hexToBytes(String hex){
		return HexUtils.hexToBytes(hex);
	}
}
