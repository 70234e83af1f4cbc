package com.elvotro.modem;

import com.elvotro.prefs.Logger;
import java.util.Arrays;

/**
 * FIFO of byte-array entries kept in a circular doubly linked list that starts with 8 nodes; the
 * writer and the reader both move through prev.
 */
public class ByteQueue {
	static Logger log = Logger.getInstance(ByteQueue.class);
	private int writeIndex  = 0;
	private int readIndex   = 0;
	private int count = 0;
	private Ring ring;
	private int readOffset = 0;
	private int lastRead = 0;
	private Node writeNode;
	private Node readNode;
	
	public ByteQueue() {
		ring = new Ring(8);
		writeNode = new Node(0);
		readNode = writeNode;
		init();
	}

	private void init() {
		/**
		 * Link the nodes into a circular list
		 */
		writeNode.setPrev(writeNode);
		writeNode.setNext(writeNode);
		for (int i = 1; i < ring.capacity; i++) {
			Node newNode = new Node(i);
			newNode.setPrev(writeNode.getPrev());
			newNode.setNext(writeNode);
			newNode.getPrev().setNext(newNode);
			writeNode.setPrev(newNode);
			writeNode = newNode;
		}
		// Writing starts at node 0's neighbour, so writer and reader begin on different nodes that
		// readIndex and writeIndex both call 0.
		writeNode = writeNode.getPrev();
	}

	public void enqueue(byte[] bytes) {
		enqueue(bytes, 0, bytes.length);
	}
	
	public void enqueue(byte[] bytes, int offset, int length) {
		//insert this byte array onto the list
		//if the locations are the same, then we must store the old tail and
		//place in the new value after the tail
		synchronized(ring) {
		    try {
				// When the writer catches up with unread entries, a new node is inserted rather
				// than overwriting one, and the ring grows by one.
				if (readIndex == writeIndex && count > 0) {
					ring.capacity++;
					Node newNode = new Node(writeNode, writeNode.getNext());
					newNode.fill(bytes, offset, length);	
					newNode.getNext().setPrev(newNode);
					writeNode.setNext(newNode);
				} else {
					// Node data is copied into the node's own buffer, so the caller may reuse its
					// array after enqueue.
					writeNode.fill(bytes, offset, length);
					writeNode = writeNode.getPrev();
					writeIndex = ++writeIndex % ring.capacity;
				}
				count++;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
	}

	public byte[] dequeue() {
		synchronized (ring) {
		    try {
				if (count > 0) {
					// Returns only the part of the current entry that dequeueInto has not already
					// read.
					byte[] copy = new byte[readNode.length-readOffset];
		    		System.arraycopy(readNode.getData(), readOffset, copy, 0, copy.length);
					readNode = readNode.getPrev();
					readIndex = ++readIndex % ring.capacity;
					count--;
					readOffset = 0;
					return copy;
				} else {
		        	return null;
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return null;
		    }
		}

	}

	public int dequeueInto(byte[] out) {
    	if (out == null) {
    		return -1;
    	}
		return dequeueInto(out, 0, out.length);
	}

	/**
	 * Copies queued bytes into the output buffer, possibly spanning several entries.
	 * @param out output buffer
	 * @param outOffset offset in the output buffer
	 * @param outLength output buffer is allowed to be larger than length to be copied, but not smaller
	 * @return number of bytes written to output buffer, 
	 * 		   -1 for errors or when nothing was copied
	 */
	public int dequeueInto(byte[] out, int outOffset, int outLength) {
    	if (out == null || outLength > out.length - outOffset) {
    		return -1;
    	}

    	this.lastRead = -1;
    	synchronized (ring) {
    		int numToCopy = outLength;
		    try {
				while (count > 0 && numToCopy > 0) {
					byte[] copy = readNode.getData();
					if (readNode.length-readOffset < numToCopy) {
						numToCopy = readNode.length-readOffset;
					}
		    		System.arraycopy(copy, readOffset, out, outOffset, numToCopy);
		    		readOffset += numToCopy;
		    		if (readOffset == readNode.length) {
		    			readOffset = 0;
						count--;
		    			readIndex = ++readIndex % ring.capacity;
						readNode = readNode.getPrev();
		    		}
					// lastRead counts bytes copied in this call, starting at -1 so that a call
					// copying nothing returns -1.
					this.lastRead = (lastRead < 0 ? 0 : lastRead) + numToCopy;
		    		outOffset += numToCopy;
		    		numToCopy = outLength - this.lastRead;
				}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return -1;
		    }

            return this.lastRead;
		}

	}
	
	/**
	 * @return true if no entries are queued
	 */
	public boolean isEmpty() {
		synchronized (ring) {
			return count <= 0;
		}
	}

	public int size() {
		synchronized (ring) {
			return count;
		}
	}
	
	/**
	 * Counters, indexes and the read position are reset; nodes and the ring size stay as they are.
	 */
	public void clear() {
		synchronized (ring) {
			count = 0;
			writeIndex = readIndex = 0;
			readNode = writeNode;
			readOffset = 0;
		}
	}

	public static void main(String[] args) {
		ByteQueue queue = new ByteQueue();
		
		int startLen = 4;
		int endLen = 10;
		int j;
		for (int i = startLen; i <= endLen; i++) {
			byte[] chunk = new byte[i];
			for (j = 0; j < chunk.length; j++) {
				chunk[j] = (byte) j;
				System.out.print(chunk[j]+",");
			}
			System.out.println();
			queue.enqueue(chunk);
		}

		System.out.println();
		j = 100;
		byte[] out = new byte[j];
        
		while (queue.isEmpty() == false) {
			int index=0;
			index=queue.dequeueInto(out);
			if(index > 0) {
				System.out.println("length:"+index);
				for (int i = 0; i < index; i++) {
					System.out.print(out[i]+",");
				}
				System.out.println();
			}
		}

		System.out.println("end  :" + System.currentTimeMillis());
		System.out.println("================");
	}
	
	public static class Node {
		private Node prev = null;
		private Node next = null;
		private byte[] data = null;
		private int capacity = 0;
		private int length = 0;
		
		/**
		 * Minimal constructor with empty node
		 */
		public Node() {}
		
		public Node(int init) {
			capacity = init;
		}
		
		/**
		 * Constructor that allows us to tie this node into a double linked list
		 * @param prev Previous Node in list
		 * @param next Next Node in list
		 */
		public Node(Node prev, Node next) {
			this.prev = prev;
			this.next = next;
		}

		/**
		 * This constructor will immediately make a copy of the byte array supplied. It will also insert this node into a double linked list.
		 * @param data byte array to be iserted into data buffer and stored
		 * @param prev Previous Node in list
		 * @param next Next Node in list
		 */
		public Node(byte[] data, Node prev, Node next) {
			length = data.length;
			this.data = new byte[length];
			System.arraycopy(data, 0, this.data, 0, length);
			this.prev = prev;
			this.next = next;
		}
		
		/**
		 * Fill this node with data
		 * @param bytes array of data to be inserted into this node
		 */
		public boolean fill(byte[] bytes, int offset, int count) {
			try {
				// Returns false for null input or a range past the end, leaving the node
				// unchanged.
				if (bytes == null || count > bytes.length - offset) {
					return false;
				}
				
				length = count;
				//allocate a new buffer if there is none or it is too small
				if (data == null || data.length < length) {
					data = new byte[length];
				}
				//copy the data and clear the rest of the buffer
				System.arraycopy(bytes, offset, data, 0, length);
				// Any leftover space in a reused larger buffer is zeroed past the new length.
				Arrays.fill(data, length, data.length, (byte)0);
				
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		/**
		 * Fill this node with data
		 * @param bytes array of data to be inserted into this node
		 */
		public boolean fill(byte[] bytes) {
			return fill(bytes, 0, bytes.length); 
		}

		/**
		 * Sets the previous Node in list
		 * @param prev
		 */
		public void setPrev(Node prev) {
			this.prev = prev;
		}
		
		/**
		 * Gets the data for this node
		 * @return data array for this Node
		 */
		public byte[] getData() {
			return data;
		}

		/**
		 * Gets the previous Node in the link list
		 * @return the previous Node in list
		 */
		public Node getPrev() {
			return prev;
		}
		
		/**
		 * Sets the next Node in list
		 * @param next the next Node in list to set
		 */
		public void setNext(Node next) {
			this.next = next;
		}
		
		/**
		 * Gets the next Node in the link list
		 * @return the next Node in list
		 */
		public Node getNext() {
			return next;
		}
	}
	
	private class Ring {
		int capacity = 0;
		
		public Ring(int init) {
			capacity = init;
		}
	}
}
