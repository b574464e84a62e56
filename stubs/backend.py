#!/usr/bin/env python3
"""Stand-in for the customer-service backend, which can't be had here.

It answers the app's HTTP calls (form POSTs to .../app.<name>.do and the multipart
fileUpload.upload.do, reached as an HTTP proxy, so request lines carry absolute URIs for any host;
an https URL comes as CONNECT, and the tunnel ends here in TLS with the test certificate in
standin.pem, made for the app's host names and trusted only by the tests)
and runs the push socket (one JSON object per line, UTF-8) that ChatIntentServer connects to.
Companies, agents and common phrases come from the seed file; everything else (tokens, states,
visitor sessions, chats, leave-messages, transfers, blocks, uploads) lives in memory.
The visitor's side is driven through POST /visitor/enter, /visitor/say and /visitor/leaveMessage.

    python3 stubs/backend.py [--http-port N] [--push-port N] [--data stubs/seed.json]

0 picks a free port; when ready it prints "READY http=<port> push=<port>".
"""
import argparse
import json
import mimetypes
import os
import queue
import re
import socketserver
import ssl
import sys
import threading
import time
import uuid
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, unquote

TOKEN_INVALID = "00007"


def fmt(ts, pattern="%Y-%m-%d %H:%M:%S"):
    return datetime.fromtimestamp(ts).strftime(pattern)


def ms(ts):
    return str(int(ts * 1000))


class Backend:
    """All state, guarded by one lock; pushes go out in order through one sender thread."""

    def __init__(self, seed):
        self.lock = threading.RLock()
        self.companies = {}
        for c in seed["companies"]:
            agents = {}
            for a in c["agents"]:
                agents[str(a["userId"])] = dict(a, userId=str(a["userId"]), password=a["password"].lower(),
                                                token=None, state="0", loginTime=None, loginSource=None,
                                                lastLoginTime=None, lastLoginSource=None)
            self.companies[c["code"]] = dict(c, agents=agents)
        self.sessions = {}        # sessionId -> session
        self.leave_messages = {}  # msgId -> leave-message
        self.transfers = {}       # sessionId -> (fromUserId, toUserId)
        self.blocks = []          # {company, visitorCode, ip, until (None = for ever), remark}
        self.uploads = {}         # "upload/..." -> (bytes, content type)
        self.conns = []           # push connections
        self.outbox = queue.Queue()
        self.seq = 0
        threading.Thread(target=self._sender, daemon=True).start()

    def next_id(self):
        self.seq += 1
        return str(self.seq)

    # ---------- push ----------

    def push(self, company, user_id, method, content):
        self.outbox.put((company, user_id, json.dumps({"methodName": method, "content": content},
                                                      ensure_ascii=False)))

    def _sender(self):
        while True:
            company, user_id, line = self.outbox.get()
            with self.lock:
                agent = self.companies[company]["agents"].get(user_id)
                targets = [c for c in self.conns if agent and agent["token"]
                           and c.bound == (company, user_id, agent["token"])]
            for conn in targets:
                conn.send_line(line)

    def push_session_lists(self, company):
        """Every logged-in agent of the company gets its own view of the open sessions."""
        for agent in self.companies[company]["agents"].values():
            if agent["token"]:
                self.push(company, agent["userId"], "pushSessionLists",
                          {"sessions": self.session_view(company, agent)})

    def push_unhandled_amount(self, company):
        amount = self.unhandled_amount(company)
        for agent in self.companies[company]["agents"].values():
            if agent["token"]:
                self.push(company, agent["userId"], "pushLeaveMessageUnHandleAmount", {"amount": amount})

    def bind(self, conn, content):
        company = str(content.get("companyCode", ""))
        user_id = str(content.get("userId", ""))
        token = str(content.get("token", ""))
        with self.lock:
            agent = self.agent(company, user_id, token)
            if agent is None:
                return {"result": "0", "errorCode": TOKEN_INVALID}
            conn.bound = (company, user_id, token)
            return {"result": "1"}

    # ---------- helpers ----------

    def agent(self, company, user_id, token):
        c = self.companies.get(company)
        a = c["agents"].get(user_id) if c else None
        if a is None or not a["token"] or a["token"] != token:
            return None
        return a

    def session_view(self, company, agent):
        now = time.time()
        out = []
        for s in self.sessions.values():
            if s["company"] != company or s["closed"]:
                continue
            if s["st"] == "0" or s["agent"] == agent["userId"]:
                out.append({"sessionId": s["sessionId"], "st": s["st"],
                            "waittingTime": str(int(now - s["created"])),
                            "visitorName": s["visitorName"], "visitorCode": s["visitorCode"],
                            "ip": s["ip"], "area": s["area"],
                            "lastMessageContent": s["lastMessageContent"],
                            "totalContent": s["unread"] if s["agent"] == agent["userId"] else 0})
        return out

    def unhandled_amount(self, company):
        return sum(1 for m in self.leave_messages.values()
                   if m["company"] == company and m["handleState"] == "0")

    def load_rate(self, company, agent):
        c = self.companies[company]
        n = sum(1 for s in self.sessions.values()
                if s["company"] == company and not s["closed"] and s["agent"] == agent["userId"])
        return "%d%%" % (n * 100 // max(1, c.get("maxSessions", 1)))

    def add_chat(self, s, curcs, itp, wds, src, state):
        now = time.time()
        chat = {"chatId": self.next_id(), "cmpcd": self.companies[s["company"]]["id"], "curcs": curcs,
                "first": curcs == 0 and not any(c["curcs"] == 0 for c in s["chats"]),
                "itp": itp, "flag": 0, "seId": s["sessionId"], "tm": fmt(now), "wds": wds,
                "state": state, "src": src, "isNext": True, "totalContent": 0}
        if itp == "3":
            try:
                chat["seconds"] = float(wds)
            except ValueError:
                pass
        s["chats"].append(chat)
        s["lastMessageContent"] = {"1": "[图片]", "3": "[语音]"}.get(itp, wds)
        return chat

    # ---------- app endpoints (form dict in, answer dict out) ----------

    def login(self, f):
        company = self.companies.get(f.get("companyCode", ""))
        if company is None:
            return {"result": "0", "errorCode": "0"}
        if not company["enabled"]:
            return {"result": "0", "errorCode": "1"}
        if company["serviceEnd"] < fmt(time.time(), "%Y-%m-%d"):
            return {"result": "0", "errorCode": "2"}
        agent = next((a for a in company["agents"].values() if a["userName"] == f.get("loginName")), None)
        if agent is None or agent["password"] != f.get("password", "").lower():
            return {"result": "0", "errorCode": "3"}
        if not agent["enabled"]:
            return {"result": "0", "errorCode": "6"}
        others = [a for a in company["agents"].values() if a["token"] and a is not agent]
        if len(others) >= company["seats"]:
            return {"result": "0", "errorCode": "4"}
        now = fmt(time.time())
        source = f.get("loginSource", "0")
        agent["lastLoginTime"] = agent["loginTime"] or now
        agent["lastLoginSource"] = agent["loginSource"] or source
        agent["loginTime"], agent["loginSource"] = now, source
        agent["token"] = uuid.uuid4().hex
        agent["state"] = f.get("onLine", "0")
        return {"result": "1", "token": agent["token"], "loginTime": now,
                "lastLoginTime": agent["lastLoginTime"], "loginSource": source,
                "lastLoginSource": agent["lastLoginSource"],
                "userInfo": {"userId": int(agent["userId"]), "userName": agent["userName"],
                             "nickName": agent["nickName"], "headPortraitUrl": agent.get("headPortraitUrl", "")}}

    def sendHeartbeat(self, f, me):
        return {"result": "1"}

    def logout(self, f, me):
        me["token"] = None
        return {"result": 1}

    def updateUserState(self, f, me):
        if f.get("onLineState") not in ("0", "1", "2", "3"):
            return {"result": 0, "errorCode": "1"}
        me["state"] = f["onLineState"]
        return {"result": 1}

    def resetPassword(self, f, me):
        if f.get("oldPassword", "").lower() != me["password"] or not f.get("password"):
            return {"result": 0, "errorCode": "1"}
        me["password"] = f["password"].lower()
        return {"result": 1}

    def querySessionLists(self, f, me):
        return {"result": 1, "sessions": self.session_view(f["companyCode"], me)}

    def open_session(self, f):
        s = self.sessions.get(f.get("sessionId", ""))
        if s is None or s["company"] != f["companyCode"] or s["closed"]:
            return None
        return s

    def acceptSession(self, f, me):
        s = self.open_session(f)
        if s is None or (s["st"] != "0" and s["agent"] != me["userId"]):
            return {"result": "0", "errorCode": "1"}
        if s["st"] == "0":
            s["st"], s["agent"] = "1", me["userId"]
            self.push_session_lists(s["company"])
        return {"result": "1"}

    def querySession(self, f, me):
        s = self.sessions.get(f.get("sessionId", ""))
        if s is None or s["company"] != f["companyCode"]:
            return {"result": 0, "errorCode": "1"}
        if s["agent"] == me["userId"]:
            s["unread"] = 0
        return {"result": 1, "chatDtos": s["chats"]}

    def sendChat(self, f, me):
        s = self.open_session(f)
        if s is None or s["agent"] != me["userId"]:
            return {"result": "0", "errorCode": "1"}
        chat = self.add_chat(s, 1, f.get("itp", "0"), f.get("wds", ""), f.get("src", ""), f.get("state", ""))
        return {"result": "1", "chatId": chat["chatId"], "tm": chat["tm"], "itp": chat["itp"]}

    def endSession(self, f, me):
        s = self.open_session(f)
        if s is None or (s["st"] != "0" and s["agent"] != me["userId"]):
            return {"result": "0", "errorCode": "1"}
        s["closed"] = True
        self.transfers.pop(s["sessionId"], None)
        self.push_session_lists(s["company"])
        return {"result": "1"}

    def queryLeaveMessages(self, f, me):
        state, begin, end = f.get("handleState", ""), f.get("beginDate", ""), f.get("endDate", "")
        out = []
        for m in sorted(self.leave_messages.values(), key=lambda m: m["created"], reverse=True):
            day = fmt(m["created"], "%Y-%m-%d")
            if (m["company"] != f["companyCode"] or (state and m["handleState"] != state)
                    or (begin and day < begin) or (end and day > end)):
                continue
            out.append({"msgId": m["msgId"], "name": m["name"], "topicName": m["topicName"],
                        "handleState": m["handleState"], "createTime": fmt(m["created"])})
        return {"result": "1", "leaveMessages": out}

    def queryLeaveMessageDetail(self, f, me):
        m = self.leave_messages.get(f.get("msgId", ""))
        if m is None or m["company"] != f["companyCode"]:
            return {"result": 0, "errorCode": "1"}
        detail = {k: m[k] for k in ("name", "address", "telephone", "email", "phone", "content", "remark")}
        detail["createTime"] = ms(m["created"])
        if m["handleState"] == "1":
            detail["handleTime"] = ms(m["handled"])
            detail["userName"] = m["userName"]
        return {"result": 1, "leaveMeassage": detail}

    def handleLeaveMessage(self, f, me):
        m = self.leave_messages.get(f.get("msgId", ""))
        if m is None or m["company"] != f["companyCode"] or m["handleState"] == "1":
            return {"result": 0, "errorCode": "1"}
        m.update(handleState="1", handled=time.time(), remark=f.get("remark", ""), userName=me["userName"])
        self.push_unhandled_amount(m["company"])
        return {"result": 1}

    def queryLeaveMessageUnHandleAmount(self, f, me):
        return {"result": "1", "amount": str(self.unhandled_amount(f["companyCode"]))}

    def queryTransferableUsers(self, f, me):
        company = f["companyCode"]
        users = [{"userId": a["userId"], "username": a["userName"], "groupName": a["group"],
                  "loadRate": self.load_rate(company, a), "loginSource": int(a["loginSource"] or 0)}
                 for a in self.companies[company]["agents"].values()
                 if a["token"] and a is not me and a["state"] != "3"]
        return {"result": 1, "users": users}

    def initiateTransferRequert(self, f, me):
        s = self.open_session(f)
        target = self.companies[f["companyCode"]]["agents"].get(f.get("targetUserId", ""))
        if s is None or s["agent"] != me["userId"] or target is None or not target["token"] or target is me:
            return {"result": "0", "errorCode": "1"}
        self.transfers[s["sessionId"]] = (me["userId"], target["userId"])
        self.push(s["company"], target["userId"], "pushInitiateTransferRequert",
                  {"sessionId": s["sessionId"], "userId": me["userId"],
                   "userName": me["userName"], "nickName": me["nickName"]})
        return {"result": "1"}

    def sendTranferConfirmResult(self, f, me):
        s = self.open_session(f)
        asker = f.get("targetUserId", "")
        if s is None or self.transfers.get(s["sessionId"]) != (asker, me["userId"]) or s["agent"] != asker:
            return {"result": "0", "errorCode": "1"}
        del self.transfers[s["sessionId"]]
        confirm = "1" if f.get("confirmResult") == "1" else "0"
        self.push(s["company"], asker, "pushTranferConfirmResult",
                  {"targetNickName": me["nickName"], "confirmResult": confirm})
        if confirm == "1":
            s["agent"], s["st"], s["unread"] = me["userId"], "2", 0
            self.push_session_lists(s["company"])
        return {"result": "1"}

    def prohibitVisitor(self, f, me):
        if f.get("type") == "1":
            until = None
        else:
            try:
                until = time.time() + int(f.get("days", "")) * 86400
            except ValueError:
                return {"result": "0", "errorCode": "1"}
        self.blocks.append({"company": f["companyCode"], "visitorCode": f.get("visitorCode", ""),
                            "ip": f.get("ipAddress", ""), "until": until, "remark": f.get("remark", "")})
        return {"result": "1"}

    def queryPhrases(self, f, me):
        return {"result": "1", "phrases": self.companies[f["companyCode"]]["phrases"]}

    def upload(self, fields, files):
        company = self.companies.get(fields.get("cmpcd", ""))
        if company is None or "file" not in files:
            return {"success": False}
        filename, data, ctype = files["file"]
        name = re.sub(r"[^\w.-]", "_", fields.get("fileFileName") or filename or "file")
        path = "upload/%s/%s-%s" % (company["code"], self.next_id(), name)
        self.uploads[path] = (data, ctype if ctype and ctype != "application/octet-stream"
                              else mimetypes.guess_type(name)[0] or "application/octet-stream")
        return {"success": True, "fileUrl": path, "thumbUrl": path}

    # ---------- visitor endpoints ----------

    def visitor_enter(self, f):
        company = self.companies.get(f.get("companyCode", ""))
        if company is None or not company["enabled"] or company["serviceEnd"] < fmt(time.time(), "%Y-%m-%d"):
            return {"result": 0, "errorCode": "company"}
        code, ip, now = f.get("visitorCode") or uuid.uuid4().hex[:8], f.get("ip", ""), time.time()
        for b in self.blocks:
            if (b["company"] == company["code"] and (b["until"] is None or b["until"] > now)
                    and (b["visitorCode"] == code or (ip and b["ip"] == ip))):
                return {"result": 0, "errorCode": "blocked"}
        sid = uuid.uuid4().hex
        self.sessions[sid] = {"sessionId": sid, "company": company["code"], "visitorCode": code,
                              "visitorName": f.get("visitorName", ""), "ip": ip, "area": f.get("area", ""),
                              "created": now, "st": "0", "agent": None, "chats": [], "closed": False,
                              "unread": 0, "lastMessageContent": ""}
        self.push_session_lists(company["code"])
        return {"result": 1, "sessionId": sid, "visitorCode": code}

    def visitor_say(self, f):
        s = self.sessions.get(f.get("sessionId", ""))
        if s is None or s["closed"]:
            return {"result": 0, "errorCode": "session"}
        itp = f.get("itp", "0")
        src = f.get("src") or (f.get("wds", "") if itp == "1" else "")
        wds = "" if itp == "1" and not f.get("src") else f.get("wds", "")
        chat = self.add_chat(s, 0, itp, wds, src, "10" if itp == "1" else "1")
        if s["agent"]:
            s["unread"] += 1
            self.push(s["company"], s["agent"], "pushSession", {"chatDto": chat})
        return {"result": 1, "chatId": chat["chatId"]}

    def visitor_leaveMessage(self, f):
        company = self.companies.get(f.get("companyCode", ""))
        if company is None:
            return {"result": 0, "errorCode": "company"}
        created = time.time()
        if f.get("createTime"):
            created = datetime.strptime(f["createTime"], "%Y-%m-%d %H:%M:%S").timestamp()
        content = f.get("content", "")
        msg = {"msgId": self.next_id(), "company": company["code"], "created": created, "handleState": "0",
               "topicName": f.get("topicName") or content[:20], "remark": "", "handled": None, "userName": ""}
        for k in ("name", "address", "telephone", "email", "phone"):
            msg[k] = f.get(k, "")
        msg["content"] = content
        self.leave_messages[msg["msgId"]] = msg
        self.push_unhandled_amount(company["code"])
        return {"result": 1, "msgId": msg["msgId"]}


APP_CALLS = {"sendHeartbeat", "logout", "updateUserState", "resetPassword", "querySessionLists",
             "acceptSession", "querySession", "sendChat", "endSession", "queryLeaveMessages",
             "queryLeaveMessageDetail", "handleLeaveMessage", "queryLeaveMessageUnHandleAmount",
             "queryTransferableUsers", "initiateTransferRequert", "sendTranferConfirmResult",
             "prohibitVisitor", "queryPhrases"}
VISITOR_CALLS = {"enter", "say", "leaveMessage"}


def parse_multipart(body, ctype):
    """Returns (fields, files) with files[name] = (filename, bytes, content type)."""
    boundary = re.search(r'boundary="?([^";]+)"?', ctype).group(1).encode()
    fields, files = {}, {}
    for part in body.split(b"--" + boundary)[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part[2:].partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        headers = dict(line.split(":", 1) for line in head.decode("utf-8").split("\r\n") if ":" in line)
        headers = {k.strip().lower(): v.strip() for k, v in headers.items()}
        disp = headers.get("content-disposition", "")
        name = re.search(r'\bname="([^"]*)"', disp)
        filename = re.search(r'filename="([^"]*)"', disp)
        if name is None:
            continue
        if filename is not None:
            files[name.group(1)] = (filename.group(1), data, headers.get("content-type", ""))
        else:
            fields[name.group(1)] = data.decode("utf-8")
    return fields, files


class HttpHandler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    backend = None

    def log_message(self, format, *args):
        if self.server.verbose:
            sys.stderr.write("http: %s\n" % (format % args))

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip(), 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length", 0)))

    def answer(self, status, data, ctype="application/json;charset=UTF-8"):
        if not isinstance(data, bytes):
            data = json.dumps(data, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb", self.rbufsize)
        self.wfile = socketserver._SocketWriter(self.connection)

    def do_GET(self):
        path = unquote(urlsplit(self.path).path).lstrip("/")
        with self.backend.lock:
            stored = self.backend.uploads.get(path)
        if stored is None:
            self.answer(404, {"result": 0, "errorCode": "404"})
        else:
            self.answer(200, stored[0], stored[1])

    def do_POST(self):
        body = self.read_body()
        segments = urlsplit(self.path).path.rstrip("/").split("/")
        last = segments[-1]
        ctype = self.headers.get("Content-Type", "")
        b = self.backend
        with b.lock:
            if last == "fileUpload.upload.do":
                result = b.upload(*parse_multipart(body, ctype))
            else:
                f = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
                m = re.fullmatch(r"app\.(\w+)\.do", last)
                if len(segments) > 1 and segments[-2] == "visitor" and last in VISITOR_CALLS:
                    result = getattr(b, "visitor_" + last)(f)
                elif m and m.group(1) == "login":
                    result = b.login(f)
                elif m and m.group(1) in APP_CALLS:
                    me = b.agent(f.get("companyCode", ""), f.get("userId", ""), f.get("token", ""))
                    if me is None:
                        result = {"result": 0, "errorCode": TOKEN_INVALID}
                    else:
                        result = getattr(b, m.group(1))(f, me)
                else:
                    result = None
        if result is None:
            self.answer(404, {"result": 0, "errorCode": "404"})
        else:
            self.answer(200, result)


class PushConn(socketserver.StreamRequestHandler):
    """One agent's push connection: reads pushUserInfo lines, the sender thread writes pushes."""
    backend = None

    def setup(self):
        super().setup()
        self.bound = None
        self.wlock = threading.Lock()
        with self.backend.lock:
            self.backend.conns.append(self)

    def send_line(self, line):
        try:
            with self.wlock:
                self.wfile.write((line + "\n").encode("utf-8"))
                self.wfile.flush()
        except OSError:
            pass

    def handle(self):
        for raw in self.rfile:
            try:
                msg = json.loads(raw.decode("utf-8"))
            except ValueError:
                continue
            if isinstance(msg, dict) and msg.get("methodName") == "pushUserInfo":
                answer = self.backend.bind(self, msg.get("content") or {})
                self.send_line(json.dumps({"methodName": "pushUserInfo", "content": answer}))

    def finish(self):
        with self.backend.lock:
            self.backend.conns.remove(self)
        super().finish()


class PushServer(socketserver.ThreadingTCPServer):
    daemon_threads = True
    allow_reuse_address = True


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in backend for the customer-service app")
    p.add_argument("--http-port", type=int, default=8080)
    p.add_argument("--push-port", type=int, default=5000)
    p.add_argument("--data", default=os.path.join(here, "seed.json"))
    p.add_argument("--verbose", action="store_true", help="log every HTTP request to stderr")
    args = p.parse_args()
    with open(args.data, encoding="utf-8") as fh:
        backend = Backend(json.load(fh))
    HttpHandler.backend = PushConn.backend = backend
    http = ThreadingHTTPServer(("127.0.0.1", args.http_port), HttpHandler)
    http.daemon_threads = True
    http.verbose = args.verbose
    http.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    http.tls.load_cert_chain(os.path.join(here, "standin.pem"))
    push = PushServer(("127.0.0.1", args.push_port), PushConn)
    threading.Thread(target=push.serve_forever, daemon=True).start()
    print("READY http=%d push=%d" % (http.server_address[1], push.server_address[1]), flush=True)
    try:
        http.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
