// Stand-in for the native GProtocol client library, which can't be had. It talks to a GProtocol
// server over TCP in frames: one channel byte (the ordinal of GProtocolType), a 4-byte big-endian
// length, then the bytes.
package main

import "C"

import (
	"encoding/binary"
	"errors"
	"io"
	"net"
	"os"
	"sync"
	"time"
)

// keepAliveChannel lies outside GProtocolType: such frames are dropped on receipt.
const keepAliveChannel = 255

type packet struct {
	data    string
	channel uint8
}

var (
	conn      net.Conn
	writeLock sync.Mutex
	ended     sync.Once
	done      = make(chan struct{})
	connected = make(chan struct{})
	closed    = make(chan struct{})
	timedOut  = make(chan struct{})
	packets   = make(chan packet, 64)
)

//export run
func run(address string) {
	address = string([]byte(address))
	go func() {
		c, err := net.DialTimeout("tcp", address, 3*time.Second)
		if err != nil {
			end(timedOut)
			return
		}
		writeLock.Lock()
		select {
		case <-done:
			c.Close()
		default:
			conn = c
			close(connected)
		}
		writeLock.Unlock()
		go keepAlive()
		receive(c)
	}()
}

// end ends the connection once, firing event, or no event when it is nil.
func end(event chan struct{}) {
	ended.Do(func() {
		writeLock.Lock()
		defer writeLock.Unlock()
		close(done)
		if conn != nil {
			conn.Close()
		}
		if event != nil {
			close(event)
		}
	})
}

func keepAlive() {
	for {
		select {
		case <-done:
			return
		case <-time.After(time.Second):
			send(keepAliveChannel, "")
		}
	}
}

func receive(c net.Conn) {
	for {
		c.SetReadDeadline(time.Now().Add(3 * time.Second))
		header := make([]byte, 5)
		_, err := io.ReadFull(c, header)
		data := make([]byte, binary.BigEndian.Uint32(header[1:]))
		if err == nil {
			_, err = io.ReadFull(c, data)
		}
		if errors.Is(err, os.ErrDeadlineExceeded) {
			end(timedOut)
			return
		}
		if err != nil {
			end(closed)
			return
		}
		if header[0] == keepAliveChannel {
			continue
		}
		select {
		case packets <- packet{string(data), header[0]}:
		case <-done:
			return
		}
	}
}

func send(channel uint8, data string) {
	frame := make([]byte, 5, 5+len(data))
	frame[0] = channel
	binary.BigEndian.PutUint32(frame[1:], uint32(len(data)))
	writeLock.Lock()
	defer writeLock.Unlock()
	if conn != nil {
		conn.Write(append(frame, data...))
	}
}

//export dispose
func dispose() { end(nil) }

//export serverConnect
func serverConnect() bool { <-connected; return true }

//export serverDisconnect
func serverDisconnect() bool { <-closed; return true }

//export serverTimeout
func serverTimeout() bool { <-timedOut; return true }

//export handleClientPacket
func handleClientPacket() (*C.char, uint8) {
	select {
	case p := <-packets:
		return C.CString(p.data), p.channel
	case <-done:
		return nil, keepAliveChannel
	}
}

//export sendReliable
func sendReliable(data string) { send(2, data) }

//export sendUnReliable
func sendUnReliable(data string) { send(0, data) }

func main() {}
