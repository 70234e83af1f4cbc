/*
 * Writes mono PCM audio to a WAV file with a 44-byte header. The constructor derives the format
 * fields from the given FskCodeParams, and open writes the header with a data size of zero. Each
 * write or writeSamples call appends at the end of the file and then rewrites both size fields, so
 * the header is correct after every call. close updates the sizes once more and releases the file.
 */
package com.elvotro.fsk;

import com.elvotro.modem.FskCodeParams;
import com.elvotro.prefs.ByteUtils2;

import java.io.File;
import java.io.RandomAccessFile;

public class WaveFileWriter {
	public String chunkId = "RIFF";
	public int riffSize = 0;
	public String format = "WAVE";
	public String subchunk1Id = "fmt ";
	public int subchunk1Size = 16;
	public short audioFormat = 1;//= 0x0001
	public short numChannels = (short) 1;
	public int sampleRate = 0;
	public int byteRate =0; // sampleRate*numChannels*bitsPerSample/8;
	public short blockAlign = 0;
	public short bitsPerSample = 0;
	public String subchunk2Id = "data";
	public int dataSize = 0;
	public byte[] extraData = null;

	public FskCodeParams params = null;
	String filePath = null;
	RandomAccessFile file = null;

	public WaveFileWriter(FskCodeParams params) {
		this.params = params;
		// 36 is the header length minus the 8 bytes of "RIFF" and its size field, which is the
		// RIFF size when there is no data.
		riffSize = 36;//44-8
		sampleRate = params.getSampleRate();
		bitsPerSample = (short)(params.getSampleBytes()*8);
		blockAlign = (short)(bitsPerSample*numChannels/8);
		// Example: 8000 Hz with 2-byte samples gives 16 bits per sample, blockAlign 2 and byteRate
		// 16000.
		byteRate = sampleRate*blockAlign;
		dataSize = 0;
	}

	public void open(String fullFileName) throws Exception {// 打开文件
		filePath = fullFileName;
		byte[] headBuffer = buildHeader();
		// 新建要导出的文件
		File f = new File(fullFileName);

		boolean isExist = f.exists();

		if (!isExist) {
			// 生成文件
		} else {
			// Refuses to overwrite an existing file.
			throw (new Exception("file is exists"));
		}
		// A file already open on this writer has its sizes finalized and is closed before the new
		// one replaces it.
		if (file != null) {
			close();
		}
		file = new RandomAccessFile(fullFileName, "rw");
		file.write(headBuffer);
	}

	public void write(byte[] buffer, int length) {
		if (file != null) {
			try {
				// Seeking to the end is needed because updateSizes leaves the file pointer inside
				// the header.
				file.seek(file.length());
				file.write(buffer, 0, length);
				updateSizes();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each int is cast to short and written as 2 little-endian bytes, whatever bitsPerSample is.
	 */
	public void writeSamples(int[] buffer, int length) {
		if (file != null) {
			try {
				file.seek(file.length());
				for (int i = 0; i < length; i++) {
					file.write(ByteUtils2.shortToBytesLittleEndian((short) buffer[i]),
							0, 2);
				}

				updateSizes();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Offset 4 holds the RIFF size (file length minus 8) and offset 40 holds the data size (length
	 * minus 44). For example, 1000 data bytes give a 1044-byte file with the values 1036 and 1000.
	 */
	public void updateSizes() {
		try {
			file.seek(4);
			file.write(ByteUtils2.intToBytesLittleEndian((int) file.length() - 8));
			file.seek(40);
			file.write(ByteUtils2.intToBytesLittleEndian((int) file.length() - 44));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			this.updateSizes();
			file.close();
			// A null file turns later write calls into no-ops.
			file = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out the RIFF/WAVE tags, a 16-byte fmt chunk at offsets 20 to 35 and the data chunk
	 * header at 36, with numbers in little-endian order. The array has 44 + dataSize bytes, so
	 * with the dataSize of 0 set by the constructor it is exactly the header.
	 */
	public byte[] buildHeader() {
		byte[] headBuffer = new byte[44 + dataSize];
		int position = 0;
		byte[] buffer = chunkId.getBytes();
		System.arraycopy(buffer, 0, headBuffer, position, buffer.length);
		position += buffer.length;
		System.arraycopy(ByteUtils2.intToBytesLittleEndian(riffSize), 0,
				headBuffer, position, 4);
		position += 4;

		buffer = format.getBytes();
		System.arraycopy(buffer, 0, headBuffer, position, buffer.length);
		position += buffer.length;

		buffer = subchunk1Id.getBytes();
		System.arraycopy(buffer, 0, headBuffer, position, buffer.length);
		position += buffer.length;

		System.arraycopy(ByteUtils2.intToBytesLittleEndian(subchunk1Size), 0,
				headBuffer, position, 4);
		position += 4;
		System.arraycopy(ByteUtils2.shortToBytesLittleEndian(audioFormat), 0,
				headBuffer, position, 2);
		position += 2;
		System.arraycopy(ByteUtils2.shortToBytesLittleEndian(numChannels), 0,
				headBuffer, position, 2);
		position += 2;
		System.arraycopy(ByteUtils2.intToBytesLittleEndian(sampleRate), 0, headBuffer,
				position, 4);
		position += 4;
		System.arraycopy(ByteUtils2.intToBytesLittleEndian(byteRate), 0, headBuffer,
				position, 4);
		position += 4;
		System.arraycopy(ByteUtils2.shortToBytesLittleEndian(blockAlign), 0,
				headBuffer, position, 2);
		position += 2;
		System.arraycopy(ByteUtils2.shortToBytesLittleEndian(bitsPerSample), 0,
				headBuffer, position, 2);
		position += 2;

		buffer = subchunk2Id.getBytes();
		System.arraycopy(buffer, 0, headBuffer, position, buffer.length);
		position += buffer.length;

		System.arraycopy(ByteUtils2.intToBytesLittleEndian(dataSize), 0, headBuffer,
				position, 4);
		position += 4;

		if (this.extraData != null && this.extraData.length > 0) {
			System.arraycopy(this.extraData, 0, headBuffer, position,
					this.extraData.length);
			position += this.extraData.length;
		}

		return headBuffer;
	}
}
