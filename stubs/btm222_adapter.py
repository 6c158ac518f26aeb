#!/usr/bin/env python3
"""STAND-IN for the BTM-222 Bluetooth serial adapter, and for TunerStudio on its far side.

Not the real device: a pseudo-terminal linked into /dev (default /dev/ttyUSB9) that
behaves as the adapter does on its serial line. It starts at this stand-in's factory
settings (19200 baud, name "Serial Adaptor", pin 0000, echo on) and hears the host only
while the host has the port at the adapter's baud. It takes a command from the last "AT"
before a carriage return: AT, ATI1 (settings listing), ATN=, ATP=, ATL1/2/5 (answers OK,
then moves to 9600/19200/115200), ATC, ATE, ATQ, ATO, ATR; anything else answers ERROR.
--baud starts it as an adapter programmed before. SIGUSR1 swaps in a fresh adapter
(back to factory settings).

--tunerstudio: TunerStudio stand-in over Bluetooth. Once the adapter has answered its
  settings listing (ATI1, as the program verifies it), a Bluetooth link comes up, the
  adapter passes bytes through, and TunerStudio sends Q, S, r and a, printing each answer;
  then the link goes down and the adapter takes AT commands again.
--no-adapter BAUD: TunerStudio stand-in straight on the port at BAUD, no adapter between
  (for the program's "hf ecu sim"); SIGUSR1 starts it over.
It prints what it receives and what it sends.
"""
import argparse
import os
import pty
import select
import signal
import sys
import termios
import threading
import time
import tty

SPEEDS = {termios.B9600: 9600, termios.B19200: 19200, termios.B115200: 115200}
ADAPTER_BAUDS = {"1": 9600, "2": 19200, "5": 115200}
FACTORY = {"C": "1", "E": "1", "L": "2", "N": "Serial Adaptor", "O": "0",
           "P": "0000", "Q": "0", "R": "1", "S": "1", "X": "1"}
SETTABLE = {"C": "01", "E": "01", "Q": "01", "O": "01", "R": "01", "L": "125"}


def log(direction, data):
    print(direction, repr(data), flush=True)


class SerialLine:
    def __init__(self, link):
        self.master, slave = pty.openpty()
        tty.setraw(slave)
        if os.path.lexists(link):
            os.remove(link)
        os.symlink(os.ttyname(slave), link)
        os.close(slave)  # from now on the master hangs up while the host has the port closed
        self.lock = threading.Lock()

    def host_baud(self):
        return SPEEDS.get(termios.tcgetattr(self.master)[5])

    def host_open(self):
        hangup = select.poll()  # one per call: the TunerStudio thread asks too
        hangup.register(self.master, select.POLLHUP)
        return not hangup.poll(0)

    def send(self, data):
        log("->", data)
        with self.lock:
            os.write(self.master, data)

    def receive(self, seconds):
        """What the host wrote within the given time, or before it closed the port."""
        ready, _, _ = select.select([self.master], [], [], seconds if self.host_open() else 0.05)
        try:
            return os.read(self.master, 4096) if ready else b""
        except OSError:  # the port is closed and all it wrote is read
            time.sleep(0.05)
            return b""


class TunerStudio:
    """Sends TunerStudio's queries and prints the answers; answer(data) gets the host's bytes."""

    def __init__(self, line, baud):
        self.line, self.baud, self.answers = line, baud, []

    def answer(self, data):
        if self.line.host_baud() == self.baud():
            self.answers.append(data)

    def ask(self, query, wait=0.5):
        self.answers.clear()
        self.line.send(query)
        time.sleep(wait)
        answer = b"".join(self.answers)
        print("TunerStudio got", repr(answer), "for", repr(query), flush=True)
        return answer

    def listening(self):
        return self.line.host_open() and self.line.host_baud() == self.baud()

    def run(self, tries=20):
        """Asks Q once a second, while the host holds the port at this baud, until answered."""
        for _ in range(tries):
            time.sleep(1.0)
            if self.listening() and self.ask(b"Q", 1.0):
                for query in (b"S", b"r", b"a", b"a", b"a"):
                    self.ask(query)
                return

    def start(self, tries):
        threading.Thread(target=self.run, args=(tries,), daemon=True).start()


class Adapter:
    def __init__(self, line, tunerstudio, baud):
        self.line, self.settings, self.buffer = line, dict(FACTORY), b""
        self.settings["L"] = {v: k for k, v in ADAPTER_BAUDS.items()}[baud]
        self.tunerstudio = TunerStudio(line, self.baud) if tunerstudio else None
        self.link_up = self.passing = False

    def baud(self):
        return ADAPTER_BAUDS[self.settings["L"]]

    def factory(self, *_):
        print("fresh adapter attached", flush=True)
        self.settings, self.buffer = dict(FACTORY), b""

    def listing(self):
        return "".join("AT%s=%s\r\n" % item for item in sorted(self.settings.items()))

    def command(self, text):
        """Keeps what the command sets and returns its answer; None answers ERROR."""
        if text == "AT":
            return ""
        if text == "ATI1":
            if self.tunerstudio and not self.link_up:
                self.link_up = True
                threading.Thread(target=self.bluetooth_link, daemon=True).start()
            return self.listing()
        if text[2:4] in ("N=", "P=") and len(text) > 4:
            self.settings[text[2]] = text[4:]
            return ""
        if len(text) == 4 and text[3] in SETTABLE.get(text[2], ""):
            self.settings[text[2]] = text[3]
            return ""
        return None

    def bluetooth_link(self):
        print("Bluetooth link up", flush=True)
        self.passing = True
        self.tunerstudio.run()
        print("Bluetooth link down", flush=True)
        self.link_up = self.passing = False

    def received(self, data):
        log("<-", data)
        if self.line.host_baud() != self.baud():
            print("   not heard: host at", self.line.host_baud(), "adapter at", self.baud(), flush=True)
            self.buffer = b""
            return
        if self.passing:
            self.tunerstudio.answer(data)
            return
        if self.settings["E"] == "1":
            self.line.send(data)
        self.buffer += data
        while b"\r" in self.buffer:
            text, self.buffer = self.buffer.split(b"\r", 1)
            text = text.decode("latin-1")
            if "AT" not in text:
                continue
            settings_before = dict(self.settings)
            answer = self.command(text[text.rfind("AT"):].strip())
            result = "ERROR" if answer is None else "OK"
            if self.settings["Q"] == "0":
                self.line.send(("\r\n" + (answer or "") + result + "\r\n").encode("latin-1"))
            if self.settings != settings_before:
                print("   settings now:", self.listing().replace("\r\n", " "), flush=True)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--link", default="/dev/ttyUSB9", help="name jssc lists the port under")
    parser.add_argument("--tunerstudio", action="store_true", help="TunerStudio connects over Bluetooth")
    parser.add_argument("--baud", type=int, default=19200, choices=ADAPTER_BAUDS.values(),
                        help="the adapter's baud at the start (one programmed before)")
    parser.add_argument("--no-adapter", type=int, metavar="BAUD", help="only TunerStudio, straight on the port")
    args = parser.parse_args()
    line = SerialLine(args.link)
    if args.no_adapter:
        device = TunerStudio(line, lambda: args.no_adapter)
        handle = device.answer
        signal.signal(signal.SIGUSR1, lambda *_: device.start(120))
        device.start(120)
    else:
        device = Adapter(line, args.tunerstudio, args.baud)
        handle = device.received
        signal.signal(signal.SIGUSR1, device.factory)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print("ready on", args.link, flush=True)
    try:
        while True:
            data = line.receive(1.0)
            if data:
                handle(data)
    finally:
        os.remove(args.link)


if __name__ == "__main__":
    main()
